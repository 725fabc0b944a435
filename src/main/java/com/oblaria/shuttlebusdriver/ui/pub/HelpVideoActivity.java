/*
 * Shows the help page: an HTML text block in a WebView above a two-column grid of named videos.
 * onCreate sends two independent requests, GetMovieTask for the HTML and GetMovieListTask for the
 * video list. onHttpCallback routes each result by task type, passing the HTML to initVideo and
 * the list to the adapter. Failed requests are ignored, so the matching part of the page stays
 * empty.
 */
package com.oblaria.shuttlebusdriver.ui.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.oblaria.shuttlebusdriver.R;
import com.oblaria.shuttlebusdriver.client.HttpClient;
import com.oblaria.shuttlebusdriver.common.bean.Movie;
import com.oblaria.shuttlebusdriver.common.httptask.GetMovieListTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetMovieTask;
import com.oblaria.shuttlebusdriver.common.httptask.HttpCallback;
import com.oblaria.shuttlebusdriver.common.httptask.HttpTask;

import java.util.LinkedList;
import java.util.List;

import org.salient.artplayer.VideoView;
import org.salient.artplayer.ui.ControlPanel;

public class HelpVideoActivity extends BaseActivity implements HttpCallback {
    private RecyclerView recyclerView;
    private WebView webView;

    private String path;
    /**
     * HTML body text from GetMovieTask, read by initVideo.
     */
    private String content;

    private LinkedList<Movie> movies =new LinkedList<>();
    private LevAdapter levAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_activity_help_video);
        setTitleTV("帮助视频");
        webView=findViewById(R.id.webView);

        DividerItemDecoration dividerItemDecoration =new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        levAdapter=new LevAdapter(this);
        recyclerView=findViewById(R.id.recyclerView);
        // Two columns in a staggered grid, so items of different heights stack in each column
        // independently.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(levAdapter);

        // The two requests are not ordered; either response may arrive first, and each fills only
        // its own part of the screen.
        GetMovieTask movieTask=new GetMovieTask();
        new HttpClient().get(movieTask, this);
        GetMovieListTask movieListTask=new GetMovieListTask();
        new HttpClient().get(movieListTask, this);
    }
    public static void open(Activity context){
        Intent intent=new Intent(context,HelpVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onHttpCallback(HttpTask httpTask, boolean result, String json) {
        if (httpTask instanceof GetMovieTask){
            GetMovieTask  getMovieTask= (GetMovieTask) httpTask;
            if (result&&getMovieTask.getErrCode()==0){
                content=getMovieTask.getContent();
                initVideo();
            }
        }else if (httpTask instanceof GetMovieListTask){
            GetMovieListTask getMovieListTask= (GetMovieListTask) httpTask;
            if (result&&getMovieListTask.getErrCode()==0){
                movies.clear();
                movies.addAll(getMovieListTask.getMovies());
                levAdapter.update(movies);
            }
        }
    }
    /**
     * Wraps content in a page whose style scales images to full width with automatic height and
     * adds 15px margins, then loads it from a string with no base URL.
     */
    private  void  initVideo(){
        final String linkCss = "<style type=\"text/css\"> img {width:100%;height:auto;}body {margin-right:15px;margin-left:15px;margin-top:15px;}</style>";
        final String html = "<html><header>"+linkCss+"</header>" + content + "</body></html>";
        webView.loadDataWithBaseURL(null,html,"text/html","utf-8",null);

    }
    /**
     * Keeps its own copy of the video list; update replaces that copy and redraws all items.
     */
    private class LevAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private LinkedList<Movie> datas = new LinkedList<>();

        LevAdapter(Context context){
            this.mContext=context;
        }

        private void update(List<Movie> ds) {
            this.datas.clear();
            this.datas.addAll(ds);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pub_item_video, parent, false);
            return new MyViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder= (MyViewHolder) holder;
            myViewHolder.textView.setText(datas.get(position).getName());
            // Each bind sets the item's source path and attaches a new control panel, including
            // when a holder is reused for another item.
            myViewHolder.videoView.setUp(datas.get(position).getPath());
            myViewHolder.videoView.setControlPanel(new ControlPanel(mContext));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Unlike the static holders in the finance screens, this is an inner class; it holds the
     * player view and its name label.
     */
    private   class MyViewHolder extends RecyclerView.ViewHolder {
        private VideoView videoView;
        private TextView textView;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            videoView=itemView.findViewById(R.id.videoView);
            textView=itemView.findViewById(R.id.text01);
        }
    }
}
