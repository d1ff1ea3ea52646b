/*
 * Base fragment that inflates getLayoutResId, binds ButterKnife views to the inflated view and
 * keeps the context, then runs the initViews hook once the view exists.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import fragment.SupportFragment;

public abstract class BaseFragment extends SupportFragment {
	
	protected Context context;
	public abstract int getLayoutResId();

	public void initViews() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment host attaches the returned view itself.
		View view = inflater.inflate(getLayoutResId(),
				container, false);
		// Binding happens here, before onViewCreated, so fields are set by the time initViews
		// runs.
		ButterKnife.bind(this, view);
		context = getContext();
		return view;
	}

}
