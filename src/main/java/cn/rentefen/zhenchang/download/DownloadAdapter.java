/*
 * Binds a list of MUSIC_INFO download tasks to a ListView, one row per task, and turns row taps
 * into commands for DownloadService. getView maps each task's numeric downloadState to the row's
 * button image, progress text and colour, and fills the progress bar from the byte counts. A tap
 * first hands the chosen task to ZhenchangApp through setStopOrStartDownloadMusicItem and then
 * starts DownloadService with a servicetype extra. The service reads the task back from the app,
 * so that hand-off has to come before startService. The musics list is shared with callers through
 * getMusics and setMusics.
 */
package cn.rentefen.zhenchang.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentefen.zhenchang.R;
import cn.rentefen.zhenchang.ZhenchangApp;
import cn.rentefen.zhenchang.api.data.MUSIC_INFO;

import java.util.List;

/**
 * Row count follows musics.size(), while getItem and getItemId return fixed values, so rows are
 * located by position alone, both here and in MyOnClick.
 */
public class DownloadAdapter extends BaseAdapter implements ContentValue {
    private List<MUSIC_INFO> musics;
    private  ListView listView;

    private Context mContext;
    /**
     * When true, rows show the delete icon with a listener; it is read only in getView, so a
     * change appears once rows are bound again.
     */
    private  boolean isEditState;
    private ZhenchangApp myApp;
    public DownloadAdapter(Context context, ListView  downloadListView, List<MUSIC_INFO> musics) {
        this.mContext = context;
        listView = downloadListView;
        this.musics =  musics;
        // Attaching here lets the ListView ask for rows as soon as the adapter exists, so musics
        // must already be non-null because getCount dereferences it.
        listView.setAdapter(this);
        // Kept for the click handlers, which pass the tapped task to the service through the
        // application object.
        myApp = (ZhenchangApp) context.getApplicationContext();
    }
    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        MUSIC_INFO d = musics.get(position);
        // Rows are recycled: a recycled view carries its ViewHolder as tag, so findViewById runs
        // only once per inflated row.
        if(convertView!=null){
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }else{
            view = View.inflate(mContext, R.layout.a35_my_task_item, null);
            holder = new ViewHolder();
            holder.current_progress = ((TextView)view.findViewById(R.id.current_progress));
            holder.download_progressBar = ((ProgressBar)view.findViewById(R.id.download_progressBar));
            holder.movie_file_size = (TextView)view.findViewById(R.id.movie_file_size);
            holder.movie_name_item = (TextView)view.findViewById(R.id.movie_name_item);
            holder.stop_download_bt = (Button)view.findViewById(R.id.stop_download_bt);
            holder.delete_movie = (ImageView)view.findViewById(R.id.delete_movie);
            view.setTag(holder);
        }
        if(d!=null){
            // State codes as used here and in DownloadService are 2 downloading, 3 paused, 5
            // failed, 6 finished and 12 waiting; other values, such as 4, change neither the
            // button nor the progress text.
            switch(d.downloadState){
                case 2:
                    //正在下载
                    holder.stop_download_bt.setBackgroundResource(R.drawable.stop);
                    holder.stop_download_bt.setVisibility(View.VISIBLE);
                    holder.stop_download_bt.setText("");
                    holder.current_progress.setText(d.percentage);
                    holder.current_progress.setTextColor(Color.parseColor("#23b5bc"));
                    break;
                case 3:
                    //暂停状态
                    holder.stop_download_bt.setBackgroundResource(R.drawable.start);
                    holder.stop_download_bt.setVisibility(View.VISIBLE);
                    holder.stop_download_bt.setText("");
                    holder.current_progress.setText(d.percentage);
                    holder.current_progress.setTextColor(Color.parseColor("#23b5bc"));
                    break;
                case 5:
                    // Failure is the only state that puts a label on the button and shows a fixed
                    // message instead of d.percentage.
                    holder.stop_download_bt.setBackgroundResource(R.drawable.button_bg_retry);
                    holder.stop_download_bt.setVisibility(View.VISIBLE);
                    holder.stop_download_bt.setText("重试");
                    holder.stop_download_bt.setTextColor(Color.parseColor("#333333"));
                    holder.current_progress.setTextColor(Color.parseColor("#f39801"));
                    holder.current_progress.setText("下载失败");
                    break;
                case 6:
                    //播放按钮
                    holder.stop_download_bt.setBackgroundResource(R.drawable.start);
                    holder.stop_download_bt.setVisibility(View.VISIBLE);
                    holder.current_progress.setText(d.percentage);
                    holder.stop_download_bt.setText("");
                    holder.current_progress.setTextColor(Color.parseColor("#23b5bc"));
                    break;
                case 12:
                    //等待中
                    holder.stop_download_bt.setBackgroundResource(R.drawable.stop);
                    holder.stop_download_bt.setText("");
                    // Waiting tasks hide the button but keep its space (INVISIBLE, not GONE), so
                    // the row layout does not shift.
                    holder.stop_download_bt.setVisibility(View.INVISIBLE);
                    holder.current_progress.setText("等待中");
                    holder.current_progress.setTextColor(Color.parseColor("#23b5bc"));
                    break;
            }
            // The delete listener is set or cleared on every bind because a recycled row would
            // otherwise keep a listener for an earlier position.
            if(isEditState){
                holder.delete_movie.setVisibility(View.VISIBLE);
                holder.delete_movie.setOnClickListener(new MyOnClick(holder,d,true,position));
            }else{
                holder.delete_movie.setOnClickListener(null);
                holder.delete_movie.setVisibility(View.GONE);
            }
            //设置进度条
            int count = (int)(long)d.progressCount;
            // Both long counters are cast to int for the ProgressBar; for example, 5242880 total
            // and 2621440 done draws half the bar.
            int currentPress = (int)(long)d.currentProgress;
            holder.download_progressBar.setMax(count);
            holder.download_progressBar.setProgress(currentPress);
            holder.movie_file_size.setText(d.fileSize);

            holder.movie_name_item.setText(d.music_name);
            // A new listener per bind captures this row's position, which onClick uses to look the
            // task up again.
            holder.stop_download_bt.setOnClickListener(new MyOnClick(holder,d,false,position));
        }
        return view;
    }
    /**
     * Serves both the start/pause button (isDeleteMusic false) and the delete icon (true) of one
     * row.
     */
    class MyOnClick implements View.OnClickListener{
        private ViewHolder holder;
        private MUSIC_INFO dmi;
        private boolean isDeleteMusic;
        private int position;
        public MyOnClick(ViewHolder holder,MUSIC_INFO dmi,boolean isDeleteMusic,int position){
            this.holder = holder;
            this.dmi =dmi;
            this.isDeleteMusic = isDeleteMusic;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // The list can shrink between binding and tapping, so a stale position is ignored, and
            // the task is re-read from musics rather than taken from the captured dmi.
            if(position < musics.size()) {
                dmi = musics.get(position);
                final Intent i = new Intent(mContext, DownloadService.class);
                // For deletion, the servicetype extra is added only inside the confirm handler, so
                // the hasExtra check below skips it and nothing is sent unless the dialog is
                // confirmed.
                if (isDeleteMusic) {
                    System.out.println("删除一个下载任务");
                    new AlertDialog.Builder(mContext)
                            .setTitle("要删除下载的影片吗？")
                            .setMessage("此操作将会永久删除影片")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Code 8 makes the service delete the task the app currently
                                    // holds, so the task is stored on the app just before
                                    // startService.
                                    i.putExtra("servicetype", 8);
                                    myApp.setStopOrStartDownloadMusicItem(dmi);
                                    mContext.startService(i);
                                }
                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }else {
                    // A finished task only shows a toast; no extra is set, so no service call
                    // follows.
                    if (dmi.downloadState == 6) {
                        System.out.println("播放：" + dmi.music_name + "--路径是：" + dmi.localPath);
                        Toast.makeText(mContext, "播放功能将在下个版本实现", Toast.LENGTH_SHORT).show();
                    } else {
                        switch (dmi.downloadState) {
                            // The local state changes at once so the row looks right before the
                            // service reports back: downloading becomes paused and sends code 3,
                            // while paused and failed both become 4, queued, and send code 7 to
                            // resume.
                            case 2:
                                holder.stop_download_bt.setBackgroundResource(R.drawable.start);
                                dmi.downloadState = 3;
                                i.putExtra("servicetype", 3);
                                break;
                            case 3:
                                holder.stop_download_bt.setBackgroundResource(R.drawable.stop);
                                i.putExtra("servicetype", 7);
                                dmi.downloadState = 4;
                                break;
                            //下载失败/重试
                            case 5:
                                dmi.downloadState = 4;
                                i.putExtra("servicetype", 7);
                                Toast.makeText(mContext, "重新下载：" + dmi.music_name, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Always hands the tapped task to the application, even when no service call
                // follows.
                myApp.setStopOrStartDownloadMusicItem(dmi);
                // Only branches that set servicetype reach the service, so tapping a waiting or
                // queued task sends nothing.
                if (i.hasExtra("servicetype")) {
                    mContext.startService(i);
                }
            }
        }

    }
    /**
     * Holds the view references of one row, looked up once at inflation and stored as the row's
     * tag.
     */
    static class ViewHolder{
        TextView current_progress; //当前的进度值
        ProgressBar download_progressBar; //下载进度条
        TextView movie_file_size;//影片文件大小
        TextView movie_name_item;//影片名称
        Button stop_download_bt;//暂停下载按钮
        ImageView delete_movie;
    }
    public  List<MUSIC_INFO> getMusics() {
        return musics;
    }

    /**
     * Replaces the list without redrawing, so rows change only when getView next runs.
     */
    public void setMusics(List<MUSIC_INFO> musics) {
        this.musics = musics;
    }

    public boolean isEditState() {
        return isEditState;
    }

    public void setEditState(boolean isEditState) {
        this.isEditState = isEditState;
    }
}
