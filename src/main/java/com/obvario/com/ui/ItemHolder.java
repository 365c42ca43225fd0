/*
 * Holds public references to one list row's child views, so an adapter looks them up once, keeps
 * the holder in the row's tag and reuses it when the row is recycled.
 */
package com.obvario.com.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

// 包含控件引用的类
public class ItemHolder {
	public View I;
	
	public ImageView TI;
	public TextView N;
	public TextView ST;
	public ImageView SI;
	
	public RelativeLayout ICONLAYOUT;
	public TextView DT;
	public ImageView DI;
	public ImageView B;
	public CheckBox CB;
	public ProgressBar P;
	public TextView TT;

}
