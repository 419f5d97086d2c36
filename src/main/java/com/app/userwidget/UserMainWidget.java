/*
 * Renders the user centre: avatar with a review badge, nickname and account, balance, visitor
 * count and grid, and coloured or greyed medals, with clicks routed to other pages through the
 * presenter's function router. A UserMainPresenter created lazily in getPresenter owns the user
 * data; this widget implements its view interface and forwards network, toast, failure and
 * photo-picking calls to a host IUserMainWidgetView given through setWidgetView. A local broadcast
 * triggers a network fetch whose result returns through userDataChange. Avatar changes pick a
 * picture via the host, show it locally, upload it with a progress overlay and then react to the
 * review outcome.
 */
package com.app.userwidget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.activity.persenter.ImagePresenter;
import com.app.activity.persenter.Presenter;
import com.app.controller.RequestDataCallback;
import com.app.model.form.UIDForm;
import com.app.model.net.HttpProgress;
import com.app.model.protocol.UserDetailP;
import com.app.ui.BaseWidget;
import com.app.ui.IView;
import com.app.util.MLog;
import com.app.widget.CircleImageView;
import com.yuanfen.user.R;

public class UserMainWidget extends BaseWidget implements IUserMainView, View.OnClickListener{

    /**
     * Host view that receives forwarded calls; it is separate from the presenter's view, which is
     * this widget itself.
     */
    private IUserMainWidgetView iview = null;
    private UserMainPresenter presenter = null;
    private ImagePresenter imgPresenter = null;
    private Button btn_userCenter_photo;
    private Button btn_userCenter_appstore;
    private Button btn_userCenter_info;
    private Button btn_userCenter_setting;
    private CircleImageView imgView_usercenter_avatar;
    private ImageView imgView_usercenter_avatar_state;
    private TextView txt_usercenter_nickname;
    private TextView txt_usercenter_money;
    private TextView txt_usercenter_visitors;
    private RelativeLayout btn_userCenter_power;
    private GridView gV_usercenter_guest;
    private ImageView imgView_usercenter_credit;
    private ImageView imgView_usercenter_monthly;
    private ImageView imgView_usercenter_member;
    private ImageView imgView_usercenter_mobile;
    private ImageView imgView_usercenter_idcard;
    private View viewNoGuest = null;
    private UserMainPhotoAdapter photoAdapter = null;
    /**
     * Created on the first avatar tap and reused for every later upload.
     */
    private HttpProgress httpProgress = null;
    private RefreshReceiver refreshReceiver = null;
    /**
     * Credit badges indexed by the user's honest value; values outside 0..5 show no badge.
     */
    private int[] honestImage = {R.drawable.honest_0, R.drawable.honest_1, R.drawable.honest_2, R.drawable.honest_3, R.drawable.honest_4, R.drawable.honest_5};
    private ProgressBar pgbWait = null;
    /**
     * Greyscale filter shared by all inactive medals, built on first use in showMedal.
     */
    private ColorMatrixColorFilter colorFilter = null;
    private LocalBroadcastManager lbm;



    public UserMainWidget(Context context)
    {
        super(context);
    }

    public UserMainWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UserMainWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onCreateContent()
    {
        loadLayout(R.layout.user_widget_layout);
        imgView_usercenter_avatar = (CircleImageView) findViewById(R.id.usercenter_imageview_avatar);
        imgView_usercenter_avatar.setRound(5, 5);
        imgView_usercenter_avatar.setImageResource(R.drawable.add_photo);
        imgView_usercenter_avatar_state = (ImageView) findViewById(R.id.usercenter_imageview_avatar_status);
        txt_usercenter_nickname = (TextView) findViewById(R.id.usercenter_textview_nickname);
        txt_usercenter_money = (TextView) findViewById(R.id.usercenter_textview_money);
        txt_usercenter_visitors = (TextView) findViewById(R.id.usercenter_textview_visitors);
        btn_userCenter_photo = (Button) findViewById(R.id.buttonphoto);
        btn_userCenter_appstore = (Button) findViewById(R.id.buttonappstore);
        btn_userCenter_info = (Button) findViewById(R.id.buttoninformation);
        btn_userCenter_setting = (Button) findViewById(R.id.buttonsetting);
        btn_userCenter_power = (RelativeLayout)findViewById(R.id.layout_usercenter_power);
        gV_usercenter_guest = (GridView) findViewById(R.id.gridview_usercenter_guest);
        imgView_usercenter_credit = (ImageView) findViewById(R.id.imageview_usercenter_medal_credit);
        imgView_usercenter_monthly = (ImageView) findViewById(R.id.imageview_usercenter_medal_monthly);
        imgView_usercenter_member = (ImageView) findViewById(R.id.imageview_usercenter_medal_member);
        imgView_usercenter_mobile = (ImageView) findViewById(R.id.imageview_medal_mobile);
        imgView_usercenter_idcard = (ImageView) findViewById(R.id.imageview_medal_idcard);
        viewNoGuest = findViewById(R.id.layout_user_main_no_guest);
        pgbWait = (ProgressBar) findViewById(R.id.pgb_user_main_widget_load);
        // presenter must already exist here because the broadcast action is read from it; the null
        // check registers the receiver only once per widget, and onDestroy unregisters it.
        if(refreshReceiver == null){
        	refreshReceiver = new RefreshReceiver();
        	IntentFilter filter = new IntentFilter();
        	filter.addAction(presenter.getAppController().getUserDetailRefreshAction());
        	lbm = LocalBroadcastManager.getInstance(this.getContext());
        	lbm.registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void onAfterCreate()
    {
    	 // imgPresenter must be set before the local data is filled in, because userDataChange
    	 // hands it to the grid adapter and avatarStatus loads images through it.
    	 imgPresenter = new ImagePresenter(R.drawable.avatar_add);
    	 presenter.fillWithLocalUserData();
    }

    @Override
    protected void addViewAction()
    {
        imgView_usercenter_avatar.setOnClickListener(this);
        imgView_usercenter_credit.setOnClickListener(this);
        imgView_usercenter_monthly.setOnClickListener(this);
        imgView_usercenter_member.setOnClickListener(this);
        imgView_usercenter_mobile.setOnClickListener(this);
        imgView_usercenter_idcard.setOnClickListener(this);
        btn_userCenter_photo.setOnClickListener(this);
        btn_userCenter_appstore.setOnClickListener(this);
        btn_userCenter_info.setOnClickListener(this);
        btn_userCenter_setting.setOnClickListener(this);
        btn_userCenter_power.setOnClickListener(this);
        viewNoGuest.setOnClickListener(this);
    }

    @Override
    public Presenter getPresenter()
    {
    	// Lazy creation yields one presenter per widget; the other methods use it without null
    	// checks.
    	if(presenter == null){
    		presenter = new UserMainPresenter(this, getResources());
    	}
        return presenter;
    }

    @Override
    public void setWidgetView(IView iview)
    {
        // The cast requires the host to implement IUserMainWidgetView, and the forwarding methods
        // below need it set before they run.
        this.iview = (IUserMainWidgetView) iview;
    }

	@Override
	public void netUnable() {
		this.iview.netUnable();
	}

	@Override
	public void netUnablePrompt() {
		this.iview.netUnablePrompt();
	}
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(refreshReceiver!= null){
    		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    	}
    }

	@Override
	public void requestDataFail(String msg) {
		iview.requestDataFail(msg);
	}

	@Override
	public void requestDataFinish() {
		pgbWait.setVisibility(View.GONE);
	}

	@Override
	public void startRequestData() {
		pgbWait.setVisibility(View.VISIBLE);
	}

	@Override
	public void userDataChange(UserDetailP currUser) {
		// The adapter is created once and reads its items from the presenter, so later calls only
		// need notifyDataSetChanged to pick up a new currUser.
		if(photoAdapter == null){
			photoAdapter = new UserMainPhotoAdapter(getContext(), presenter, imgPresenter);
			gV_usercenter_guest.setAdapter(photoAdapter);
		}
		photoAdapter.notifyDataSetChanged();
		avatarStatus(currUser.getAvatar_auth(), currUser.getAvatar());
		txt_usercenter_nickname.setText(getResources().getString(R.string.string_user_main_widget_nick_name) + " " + currUser.getNickname() + "\n" + getResources().getString(R.string.string_user_main_widget_account) + " " + currUser.getUid());
		txt_usercenter_money.setText(getResources().getString(R.string.string_user_main_widget_money) + currUser.getMoney() + getResources().getString(R.string.string_user_main_widget_money_name));
		// The count comes from howManyPeopleSeeMe, which is 0 when the visitor list is missing;
		// the closing parenthesis is appended here.
		txt_usercenter_visitors.setText(getResources().getString(R.string.string_user_main_widget_visitor_num) + presenter.howManyPeopleSeeMe() + ")");
		// Resources.ID_NULL stays when honest is out of range, so setImageResource clears the
		// badge: honest 3 shows honest_3, while -1 or 6 shows nothing.
		int honest = Resources.ID_NULL;
		if(currUser.getHonest() > -1 && currUser.getHonest() < honestImage.length){
			honest = honestImage[currUser.getHonest()];
		}
		imgView_usercenter_credit.setImageResource(honest);
		// Each medal is full colour when its flag is true and greyscale otherwise.
		showMedal(imgView_usercenter_monthly, currUser.getMonthly());
		showMedal(imgView_usercenter_member, currUser.isVip());
		showMedal(imgView_usercenter_mobile, currUser.getMobile_auth_status());
		showMedal(imgView_usercenter_idcard, currUser.getidCard_auth_status());
		// The empty-guest panel follows the filtered visitor list size, not the total visitor
		// count shown in the text above.
		if(this.presenter.getGuestCount() > 0){
			//有访客
			viewNoGuest.setVisibility(View.GONE);
		}else{
			//没有访客
			viewNoGuest.setVisibility(View.VISIBLE);
		}
	}

	private void  avatarStatus(int status, String avatarUrl){
		// Each known status sets its badge; success and wait also load the remote avatar when a
		// URL is given, fail resets to the add_photo placeholder, and any other status leaves the
		// avatar and badge untouched.
		if(status == UserDetailP.AVATAR_AUTH.AvatarFail.getValue()){
			//审核失败
			imgView_usercenter_avatar_state.setImageResource(R.drawable.avatar_status_fail);
			imgView_usercenter_avatar.setImageResource(R.drawable.add_photo);
		}else if(status == UserDetailP.AVATAR_AUTH.AvatarSuccess.getValue()){
			//审核成功
			imgView_usercenter_avatar_state.setImageResource(R.drawable.avatar_status_success);
			//load image;
			if(!TextUtils.isEmpty(avatarUrl)){
				imgPresenter.displayImageWithCacheable(avatarUrl, imgView_usercenter_avatar);
			}
		}else if(status == UserDetailP.AVATAR_AUTH.AvatarWait.getValue()){
			//load image;
			if(!TextUtils.isEmpty(avatarUrl)){
				imgPresenter.displayImageWithCacheable(avatarUrl, imgView_usercenter_avatar);
			}
			imgView_usercenter_avatar_state.setImageResource(R.drawable.avatar_status_wait);
			//审核中
		}
	}

	@Override
	public void showJoinVIP() {
		// A new dialog is built on every call; either button dismisses it.
		final Dialog dialog = new Dialog(getContext(), R.style.dialog);
		dialog.setContentView(R.layout.dialog_buy_vip);
		Button btn_ignore = (Button)dialog.findViewById(R.id.btn_dialog_buy_vip_ignore);
		Button btn_update = (Button)dialog.findViewById(R.id.btn_dialog_buy_vip_update);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.txt_dialog_buy_vip_title);
		TextView txtFeature = (TextView)dialog.findViewById(R.id.txt_dialog_buy_vip_feature);
		txtTitle.setText(R.string.widget_user_main_buy_vip_title);
		txtFeature.setText(R.string.widget_user_main_buy_vip_content);
		btn_ignore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes to the VIP page before dismissing.
				toVIP();
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sizing is applied after show(): 90% of the screen width in portrait, 50% in landscape.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width =metrics.widthPixels;
		int height = metrics.heightPixels;
		// Worked: a screen 1080 wide and 1920 high gives 972 px; 1920 by 1080 gives 960 px; a
		// square screen falls into the 50% branch.
		if(height > width){
			lp.width = (int)(width * 0.9);
		}else{
			lp.width = (int)(width * 0.5);
		}
		dialog.getWindow().setAttributes(lp);
	}

	public void refresh() {
		// Starts a network fetch; the spinner shows until the presenter's callback calls
		// requestDataFinish, and fresh data arrives via userDataChange.
		presenter.getUserData();
	}

	public void showMedal(ImageView img, boolean condition) {
		if(condition){
			// A null filter restores the medal's original colours.
			img.setColorFilter(null);
		}else{
			if(colorFilter == null){
				ColorMatrix cMatrix = new ColorMatrix();
				cMatrix.setSaturation(0);//饱和度设为0，显示出来就是黑白的图。
				colorFilter  = new ColorMatrixColorFilter(cMatrix);
			}
			img.setColorFilter(colorFilter);
		}
	}

	@Override
	public void toMoreGuest() {
		presenter.getFunctionRouter().seeMeList();
	};
	@Override
	public void toCondition() {
		presenter.getFunctionRouter().conditionFriend();
	};
	@Override
	public void toUserInfo() {
		presenter.getFunctionRouter().profileEidt();
	};
	@Override
	public void toAlbum() {
		presenter.getFunctionRouter().openUserAppAlbum();
	};
	@Override
	public void toSetting() {
		presenter.getFunctionRouter().systemSetting();
	};
	/**
	 * Not part of IUserMainView; reached only through the power layout click.
	 */
	public void toPowerCenter() {
		presenter.getFunctionRouter().productPage();
	};
	@Override
	public void toCredit() {
		presenter.getFunctionRouter().creditPage();
	};
	@Override
	public void toMonthly() {
		presenter.getFunctionRouter().messageMonth();
	};
	@Override
	public void toVIP() {
		presenter.getFunctionRouter().vipMemberDes();
	};
	@Override
	public void toBindMobile() {
		presenter.getFunctionRouter().bindMobilePhone();
	};
	@Override
	public void toAuthIDCard() {
		presenter.getFunctionRouter().authIDCard();
	};
	@Override
	public void toUserDetails(String uid) {
		// The router receives the target uid together with a status flag set to true.
		UIDForm form = new UIDForm();
		form.setUid(uid);
		form.setStatus(true);
		presenter.getFunctionRouter().userDetails(form);
	}
	@Override
	public void takePicture(RequestDataCallback<String> callback) {
		// Photo picking is delegated to the host view.
		iview.takePicture(callback);
	}
	private class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the user-detail refresh action, the same one registered in onCreateContent,
			// triggers a refresh.
			if(intent.getAction().equals(presenter.getAppController().getUserDetailRefreshAction())){
				UserMainWidget.this.refresh();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; clicks from views not listed fall through with no action.
		int id = v.getId();
		if(R.id.buttonappstore == id){
			toAppstore();
		}else if(R.id.buttoninformation == id){
			//用户信息
			toUserInfo();
		}else if(R.id.buttonphoto == id){
			//相册
			toAlbum();
		}else if(R.id.buttonsetting == id){
			//设置
			toSetting();
		}else if(R.id.layout_usercenter_power == id){
			//充值中心
			toPowerCenter();
		}else if(R.id.imageview_usercenter_medal_credit == id){
			//信誉分
			toCredit();
		}else if(R.id.imageview_usercenter_medal_monthly == id){
			//包月
			toMonthly();
		}else if(R.id.imageview_usercenter_medal_member == id){
			//vip
			toVIP();
		}else if(R.id.imageview_medal_mobile == id){
			//绑定手机
			toBindMobile();
		}else if(R.id.imageview_medal_idcard == id){
			//身份证认证
			toAuthIDCard();
		}else if(R.id.usercenter_imageview_avatar == id){
			//设置头像
			setAvatar();
		}else if(R.id.layout_user_main_no_guest == id){
			//去圆粉
			presenter.getFunctionRouter().yuanfen();
		}
	}

	private void setAvatar() {
		// One progress listener is built and then reused across uploads.
		if(httpProgress == null){
			httpProgress = new HttpProgress(){

				@Override
				public void onProgress(final int bytesWritten, final int totalSize, boolean dataOrientation) {
					// Only progress with dataOrientation true updates the overlay; the fraction is
					// rounded to two decimals, so 512 of 2048 bytes gives 0.25 and 1 of 3 gives
					// 0.33.
					if(dataOrientation){
						float percent = Math.round(bytesWritten * 1.0f / totalSize * 100) / 100.0f;
						imgView_usercenter_avatar.setPercent(percent);
						MLog.i("UserMainWidget", percent + "");
					}
				}
				
			};
		}
		iview.takePicture(new RequestDataCallback<String>(){
			@Override
			public void dataCallback(final String path) {
				// The picked image is shown from its local path at once, before any upload result,
				// and the presenter then uploads the same path.
				Uri uri = Uri.parse(path);
				imgView_usercenter_avatar.setImageURI(uri);
				presenter.uploadAva(path, httpProgress);
			}
		});
	
	}

	@Override
	public void uploadAvatarFail(String msg) {
		showToast(msg);
		// After clear() the avatar_add placeholder replaces the picked image.
		imgView_usercenter_avatar.clear();
		imgView_usercenter_avatar.setImageResource(R.drawable.avatar_add);
	}

	@Override
	public void uploadAvatarWaitCheck(String msg) {
		showToast(msg);
		imgView_usercenter_avatar.clear();
		// The empty URL makes avatarStatus set only the waiting badge and load no remote image.
		avatarStatus(UserDetailP.AVATAR_AUTH.AvatarWait.getValue(), "");
	}

	@Override
	public void showToast(String msg) {
		// Toasts are shown by the host view.
		iview.showToast(msg);
	}

	@Override
	public void toAppstore() {
		// Unlike the other routes, the app store opens as a web view on the /appstore path through
		// the app controller's router.
		presenter.getAppController().getFunctionRouter().openWebView("/appstore");
	}
}
