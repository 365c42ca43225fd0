/*
 * Shows the free and total sizes, in MB, of the camera's card and of the phone's external storage.
 * The camera's sizes come from the "free" and "total" string extras; the phone's sizes come from
 * StatFs. The text views it writes are inherited from BaseMoneryInfoActivity.
 */
package com.obvario.com.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;

import cam.ac.com.R;

import com.obvario.com.main.base.BaseMoneryInfoActivity;

import java.io.File;

public class MainAppSettingInfoActivity extends BaseMoneryInfoActivity {
	private int moneryFreeSize;
	private int moneryTotalSize;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getMoneryInfo();
        this.getPhoneInfo();
	}
	
	public void goBack(View v){
		this.finish();
	}
	
	/**
    获取摄像头内存卡信息
     */
   private void getMoneryInfo(){
	   Intent i = getIntent();
       try {
	       // A missing extra or a non-numeric value throws NumberFormatException. Both texts are
	       // set only after both parses succeed, so any failure shows "0 MB" for both.
	       moneryFreeSize=Integer.parseInt(i.getStringExtra("free"));
	       moneryTotalSize=Integer.parseInt(i.getStringExtra("total"));
	       moneryFreeText.setText(String.format(this.getResources().getString(R.string.Setting_card_info_mb), moneryFreeSize));
	       moneryTotalText.setText(String.format(this.getResources().getString(R.string.Setting_card_info_mb), moneryTotalSize));
       } catch (Exception e) {
	        moneryFreeText.setText("0 MB");
	        moneryTotalText.setText("0 MB");
       }
	   
   }
   /**
    获取手机内存卡信息
     */
   private void getPhoneInfo(){
	   phoneFreeText.setText(String.format(this.getResources().getString(R.string.Setting_card_info_mb), this.getSDFreeSize()));
	   phoneTotalText.setText(String.format(this.getResources().getString(R.string.Setting_card_info_mb), this.getSDAllSize()));
   }
   public long getSDAllSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize(); // 获取block的SIZE
		long allBlocks = sf.getBlockCount(); // 获取BLOCK数量

		// Bytes are computed in long and divided down to whole MB, truncating. For example,
		// 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which gives 7812 MB.
		return allBlocks * blockSize/1024/1024; // 单位MB
	}

   /**
    * Counts only the blocks available to apps, which can be fewer than the blocks actually free.
    */
   public long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		return freeBlocks * blockSize/1024/1024; // 单位MB
	}

   

}
