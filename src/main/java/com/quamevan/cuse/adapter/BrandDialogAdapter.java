package com.quamevan.cuse.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the product list's brand popup; a brand row shows its "vcontent" like a level row.
 */
public class BrandDialogAdapter extends DialogAdapter {

	public BrandDialogAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}
}
