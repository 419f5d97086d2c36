package com.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.app.activity.persenter.Presenter;

/**
 * A panel: the host calls setWidgetView, onCreate, and onDestroy. Nothing runs from the
 * constructors, since a subclass's field initialisers run after them.
 */
public abstract class BaseWidget extends FrameLayout {

	public BaseWidget(Context context) {
		super(context);
	}

	public BaseWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract void onCreateContent();

	protected abstract void onAfterCreate();

	protected abstract void addViewAction();

	public abstract Presenter getPresenter();

	public abstract void setWidgetView(IView iview);

	protected void loadLayout(int layoutId) {
		inflate(getContext(), layoutId, this);
	}

	public void onCreate() {
		getPresenter().onCreate(getContext());
		onCreateContent();
		addViewAction();
		onAfterCreate();
	}

	public void onDestroy() {
		getPresenter().onDestroy();
	}
}
