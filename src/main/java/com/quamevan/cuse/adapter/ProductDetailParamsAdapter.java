/*
 * Fills product parameter rows for a LinearLayoutBaseAdapter, inflating one row per map of
 * "attName", "attValue" and "attType". Most rows show the name and value as text. A row whose
 * attName equals one fixed label hides the name. If its attType is also "1", it loads attValue as
 * an image path under Setting.image_url.
 */
package com.quamevan.cuse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.cuse.R;
import com.quamevan.cuse.linearlayoutforlist.LinearLayoutBaseAdapter;
import com.quamevan.cuse.settings.Setting;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ProductDetailParamsAdapter extends LinearLayoutBaseAdapter {
   private Context mContext;
   private List<HashMap<String, String>> mlist;
public ProductDetailParamsAdapter(Context context, List<? extends Object> mlist) {
	super(context, mlist);
	this.mContext=context;
	// The unchecked cast accepts any list. Elements that are not string HashMaps fail only when
	// getView or getItem reads them.
	this.mlist=(List<HashMap<String, String>>) mlist;
}

@Override
public Object getItem(int position) {
	return mlist.get(position);
}

@Override
public View getView(int position) {
	View view=LayoutInflater.from(mContext).inflate(R.layout.paramsandcartype_list_item, null);
	TextView paramsname=(TextView)view.findViewById(R.id.paramsname);
	TextView paramsvalue=(TextView)view.findViewById(R.id.paramsvalue);
	ImageView ivcartype=(ImageView)view.findViewById(R.id.ivcartype);
	if(!"适用车型".equals(mlist.get(position).get("attName"))){
		paramsname.setVisibility(View.VISIBLE);
		paramsname.setText(mlist.get(position).get("attName"));
		ivcartype.setVisibility(View.GONE);
	}else{
		if("1".equals(mlist.get(position).get("attType"))){
			paramsname.setVisibility(View.GONE);
			ivcartype.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(Setting.image_url+mlist.get(position).get("attValue")).into(ivcartype);
		}else{
			paramsname.setVisibility(View.GONE);
			ivcartype.setVisibility(View.GONE);
		}
	}
	// The value text is set in every branch, so an image row also shows attValue as text.
	paramsvalue.setText(mlist.get(position).get("attValue"));
	return view;
}

}
