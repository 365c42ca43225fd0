/*
 * Base for the file browser, which has video, photo and local tabs and keeps one FileInfo list per
 * tab. onCreate starts a FileObserver on FileUtil.root, fills the local list from that directory
 * and starts a thread that dismisses the loading dialog after about 30 seconds. When a file in the
 * directory is deleted, the observer finds the local entry with that name, then the video or photo
 * entries with the same byte length, and clears their stored record and download mark. isVideo,
 * isPhoto and isLocal restyle the tab buttons and set viewIndex.
 */
package com.obvario.com.main.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.FileInfo;
import com.obvario.com.data.FileTime;
import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;
import com.obvario.com.ui.xLoadingDialog;
import com.hk.cam.Util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFileActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * 0 for video, 1 for photo and 2 for local, set by the three tab methods.
     */
    public int viewIndex=0;
    /**
     * Seconds counted by TimeOutThread; the timeout fires only when the count equals exactly 30.
     */
    public int timeoutCount=0;
    public TextView idText;
    public TextView localBtn;
    public TextView photoBtn;
    public TextView videoBtn;
    public TextView noFileTip;
    public SwipeMenuListView fileLv;
    public Dialog dialog;
    public SwipeRefreshLayout mSwipeLayout;
    public boolean isTimeout;
    public FileObserver mFileObserver;
    private long accessSize;
    public SharedPreferences fileFlag;
    /**
     * Holds records keyed by a file length string; deleteFileFlag removes them.
     */
    public FileTime fileTime;

    public List<FileInfo> videoFileList;
    public List<FileInfo> photoFileList;
    public List<FileInfo> localFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        isTimeout=false;

        videoFileList=new ArrayList<FileInfo>();
        photoFileList=new ArrayList<FileInfo>();
        localFileList=new ArrayList<FileInfo>();

        fileFlag=getSharedPreferences("file", MODE_PRIVATE);
        fileTime = new FileTime(this);

        // Created only while the field is null; it watches the same directory that getLocalFile
        // lists.
        if (mFileObserver == null) {
            mFileObserver = new SDCardFileObserver(FileUtil.root);
            mFileObserver.startWatching();
        }

        initView();
        // The three lists were created before the observer started, and the local list is filled
        // before the timeout thread begins.
        getLocalFile();
        new TimeOutThread().start();

    }

    /**
     * Removes the stored flag keyed by size. The observer passes a file length string as that key.
     */
    public boolean deleteFileFlag(String size) {
        boolean flag=fileTime.del(size);
        return flag;
    }

    class SDCardFileObserver extends FileObserver {

        public SDCardFileObserver(String path, int mask) {
            super(path, mask);
        }

        public SDCardFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String path) {
            // Masking with ALL_EVENTS drops flag bits such as the directory marker, so a DELETE
            // still matches when extra bits are set.
            int action = event & FileObserver.ALL_EVENTS;

            switch (action) {
                // path is the name relative to the watched directory, the same form getLocalFile
                // stores through getName.
                case FileObserver.DELETE:
                    for(FileInfo f:localFileList){
                        if(f.getFileName().equals(path)){
                            // The suffix test is case-sensitive, so "a.mov" falls to the photo
                            // branch; a local "A.MOV" of 1048576 bytes matches every video entry
                            // whose length string is "1048576".
                            if(path.endsWith("MOV")){
                                for(FileInfo f2:videoFileList){
                                    if(f2.getFileLangth().equals(f.getFileLangth())){
                                        System.out.println(f.getFileLangth()+".."+f.getFileLangth());
                                        // The download mark is cleared only when removing the
                                        // stored record reports success.
                                        if(deleteFileFlag(f2.getFileLangth())){
                                            f2.setDownload(false);
                                        }

                                    }
                                }
                            }else{
                                for(FileInfo f2:photoFileList){
                                    if(f2.getFileLangth().equals(f.getFileLangth())){
                                        if(deleteFileFlag(f2.getFileLangth())){
                                            f2.setDownload(false);
                                        }
                                    }
                                }
                            }

                        }
                    }
                    break;
            }
        }

    }

    // 本地文件
    public void getLocalFile() {
        try {
            // Each call replaces localFileList with a new list; a null array leaves it empty, and
            // any exception is swallowed.
            File files[] = FileUtil.sortFileTime(new File(FileUtil.root)
                    .listFiles());
            localFileList = new ArrayList<FileInfo>();
            if (files != null) {
                for (int i = 0; i <= files.length - 1; i++) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFileName(files[i].getName());
                    fileInfo.setFileSize(FileUtil.convertFileSize(files[i].length()));
                    fileInfo.setTime(FileUtil.getCreateTime(files[i]));
                    // The length is kept as a decimal string, so 2048 bytes becomes "2048"; the
                    // observer compares these strings and passes them to deleteFileFlag as the
                    // key.
                    fileInfo.setFileLangth(files[i].length()+"");
                    // Files already in the local directory count as downloaded.
                    fileInfo.setDownload(true);
                    localFileList.add(fileInfo);
                }
            }
        } catch (Exception e) {

        }
    }

    private void initView() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.file_center_layout);
        mSwipeLayout.setOnRefreshListener(this);
        // Four refresh colours that alternate between black and dark gray.
        mSwipeLayout.setColorScheme(android.R.color.black,
                android.R.color.darker_gray, android.R.color.black,
                android.R.color.darker_gray);
        noFileTip = (TextView) findViewById(R.id.nofile_tip);
        dialog=xLoadingDialog.createLoadingDialog(this);
        videoBtn = (TextView) findViewById(R.id.video_btn);
        photoBtn = (TextView) findViewById(R.id.photo_btn);
        localBtn = (TextView) findViewById(R.id.local_btn);
        idText = (TextView) findViewById(R.id.title_id);
        fileLv= (SwipeMenuListView) findViewById(R.id.file_list);
    }


    class TimeOutThread extends Thread {
        public void run() {
            // The loop ends once isTimeout is set; each pass sleeps one second, so the dialog is
            // dismissed after about 30 passes.
            while (isTimeout == false) {
                try {
                    sleep(1000);
                    timeoutCount++;
                    if (timeoutCount == 30) {
                        isTimeout = true;
                        dialog.dismiss();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 视频
     *
     * */
    public void isVideo(){
        // The left tab gets the checked background and white text, and the other two get the plain
        // backgrounds with black text; isPhoto and isLocal do the same for the centre and right
        // tabs.
        videoBtn.setBackgroundResource(R.drawable.tab_bule_left_checked);
        videoBtn.setTextColor(getResources().getColor(R.color.white));
        photoBtn.setBackgroundResource(R.drawable.tab_bule_center);
        photoBtn.setTextColor(getResources().getColor(R.color.black));
        localBtn.setBackgroundResource(R.drawable.tab_bule_right);
        localBtn.setTextColor(getResources().getColor(R.color.black));
        viewIndex = 0;
    }

    /**
     * 拍照
     * */
    public void isPhoto(){
        videoBtn.setBackgroundResource(R.drawable.tab_bule_left);
        videoBtn.setTextColor(getResources().getColor(R.color.black));
        photoBtn.setBackgroundResource(R.drawable.tab_bule_center_checked);
        photoBtn.setTextColor(getResources().getColor(R.color.white));
        localBtn.setBackgroundResource(R.drawable.tab_bule_right);
        localBtn.setTextColor(getResources().getColor(R.color.black));
        viewIndex = 1;
    }

    /**
     *本地
     * */
    public void isLocal(){
        videoBtn.setBackgroundResource(R.drawable.tab_bule_left);
        videoBtn.setTextColor(getResources().getColor(R.color.black));
        photoBtn.setBackgroundResource(R.drawable.tab_bule_center);
        photoBtn.setTextColor(getResources().getColor(R.color.black));
        localBtn.setBackgroundResource(R.drawable.tab_bule_right_checked);
        localBtn.setTextColor(getResources().getColor(R.color.white));
        viewIndex = 2;
    }

    private void setPadding(TextView t) {
        // 15 is passed to DensityUtil.dip2px with this activity, and the result is applied equally
        // to all four sides.
        int padding = DensityUtil.dip2px(this, 15);
        t.setPadding(padding, padding, padding, padding);
    }


}
