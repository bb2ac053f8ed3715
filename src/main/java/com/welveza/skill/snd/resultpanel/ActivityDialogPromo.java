/*
 * Shows a dialog-style pager of promotional images followed by promotional videos, with dot
 * indicators and a close button. The adapter builds each page on demand from the static lists and
 * counters held by NavigationActivity: the image files come from the app's files directory and the
 * video files from external storage. Each video page that finds its file registers its VideoView
 * and MediaController in two maps keyed by pager position. The page-change listener then uses
 * those maps so that only the selected video plays.
 */
package com.welveza.skill.snd.resultpanel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.welveza.skill.snd.Common.ImageStorage;
import com.welveza.skill.snd.util.ZoomOutPageTransformer;

import java.io.File;
import java.util.HashMap;

public class ActivityDialogPromo extends AppCompatActivity {
    /**
     * Kept as a field so the pager set up in onCreate stays reachable from the rest of the
     * activity.
     */
    ViewPager pager;
    Activity activity;
    /**
     * Both maps are keyed by pager position, not by video index, so onPageSelected can compare
     * keys directly with the selected position. They are filled only by readFromFile, and only
     * when the video file exists.
     */
    HashMap<Integer,VideoView> videoControl = new HashMap<Integer,VideoView>();
    HashMap<Integer,MediaController> mediaControl = new HashMap<Integer,MediaController>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_promo_images);
        activity = this;

        // Touches outside the dialog window do not finish the activity, so the close button or
        // Back is needed to leave.
        this.setFinishOnTouchOutside(false);

        pager = findViewById(R.id.viewPager);
        TabLayout tab = findViewById(R.id.tabDots);
        // Passing true makes the dot indicator refresh itself when the adapter's data changes.
        tab.setupWithViewPager(pager, true);

        MyPagerAdapter adapter = new MyPagerAdapter();
        pager.setPageTransformer(true, new ZoomOutPageTransformer(true));
        pager.setAdapter(adapter);
        // Up to three pages on each side of the current one stay alive, which keeps their
        // VideoViews and map entries usable when they are selected again.
        pager.setOffscreenPageLimit(3);
        // The pager does not clip its children, so pages scaled by the transformer can draw
        // outside their own bounds.
        pager.setClipChildren(false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                Log.d("videoView onPageSelecte", "position-"+position);
                // Positions below promoImageCounter are image pages. Selecting one pauses every
                // registered video that is playing or showing its controller.
                if (position<NavigationActivity.promoImageCounter){
                    Log.d("videoView if", ""+position);
                    for (int key: videoControl.keySet()) {
                        if (mediaControl.get(key).isShowing() || videoControl.get(key).isPlaying()) {
                            videoControl.get(key).pause();
                            mediaControl.get(key).hide();
                        }
                    }
                }else {
                    Log.d("videoView else", ""+position);
                    // On a video page, only the entry whose key equals the selected position is
                    // started. Every other registered video is paused and its controller hidden.
                    // For example, with 2 images and 3 videos, selecting position 3 starts the
                    // video stored under key 3.
                    for (int key : videoControl.keySet()) {
                        if (key == position) {
                            videoControl.get(key).start();
                            int bottom = (int) getResources().getDimension(R.dimen.media_bottom);
                            int right = (int) getResources().getDimension(R.dimen.media_left);
                            // The padding is applied again on start, because the controller may
                            // have been hidden and its layout reused since the page was built.
                            mediaControl.get(key).setPadding(0, 0, right, bottom);
                            Log.d("videoView key if", ""+key);
                        } else {
                            Log.d("videoView key else", ""+key);
                            videoControl.get(key).pause();
                            if (mediaControl.get(key).isShowing())
                                mediaControl.get(key).hide();
                        }
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        Button btnClose=  findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * view, promoVideo, mediaController and btn_more_details are overwritten by each
     * instantiateItem call. Code that must remember one page therefore captures locals or stores
     * the objects in the activity's maps.
     */
    private class MyPagerAdapter extends PagerAdapter {
        View view;
        VideoView promoVideo;
        ImageView promoImg;
        MediaController mediaController;
        Button btn_more_details;
        int video =0;

        public MyPagerAdapter() {
        }
        /**
         * Sets the window to fullscreen, forces landscape and keeps the screen on. The layout
         * params built afterwards are not attached to any view.
         */
        private void enterFullScreen() {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Log.d("chk12", "instantiateItem");
            // Image pages come first. The position indexes imagesName directly, and the same name
            // is the key into promoImageDetails.
            if (position < NavigationActivity.promoImageCounter) {
                Log.d("chk13", "if instantiateItem");
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.mobiwik_image_cards, container, false);
                promoImg = view.findViewById(R.id.img);
                if (NavigationActivity.promoImageCounter > 0) {
                    String folder = activity.getFilesDir().getPath() + File.separator + NavigationActivity.localDiractoryPromoImages;
                    File direct = new File(folder);
                    // Creates the promo image folder when it is missing, so the lookup below has a
                    // directory to search.
                    if (!direct.exists() && !direct.isDirectory()) {
                        // create empty directory
                        direct.mkdir();
                    }
                    File image = ImageStorage.getImage(direct, "/" + NavigationActivity.imagesName.get(position));
                    Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                    promoImg.setImageBitmap(bitmap);
                }else{
                    promoImg.setImageResource(R.drawable.img_nopreview);
                }

                btn_more_details = view.findViewById(R.id.btn_moreDetail);
                // The More Details button is shown only when the detail string for this item is
                // non-empty.
                if (!NavigationActivity.promoImageDetails.get(NavigationActivity.imagesName.get(position)).isEmpty() && !NavigationActivity.promoImageDetails.get(NavigationActivity.imagesName.get(position)).equals("")) {
                    btn_more_details.setVisibility(View.VISIBLE);
                } else {
                    btn_more_details.setVisibility(View.GONE);
                }
                btn_more_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String urlString = NavigationActivity.promoImageDetails.get(NavigationActivity.imagesName.get(position));
                            if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
                                urlString = "http://" + urlString;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "No application can handle this request."
                                    + " Please install a web browser",  Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.d("chk14", "else instantiateItem");
                // Converts the pager position into a video index. With 2 images, position 4 gives
                // video 2.
                video = position - NavigationActivity.promoImageCounter;
                // A final copy is taken because the field video changes on every later
                // instantiateItem call. The click listener needs the index of this page.
                final int videoIndex = video;
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.mobiwik_video_cards, container, false);
                promoVideo = view.findViewById(R.id.video);
                LinearLayout linearLayout = view.findViewById(R.id.linear);
                mediaController = new MediaController(activity);
                // The controller is anchored to the card's linear layout, so its bar appears over
                // this card rather than over the whole window.
                mediaController.setAnchorView(linearLayout);

                int bottom = (int) getResources().getDimension(R.dimen.media_bottom);
                int right = (int) getResources().getDimension(R.dimen.media_left);
                mediaController.setPadding(0, 0, right, bottom);


                if (NavigationActivity.promoVideoCounter > 0) {
                    // The position, not the video index, is passed, because it becomes the key in
                    // videoControl and mediaControl.
                    readFromFile(NavigationActivity.videoName.get(video), promoVideo,position);
                    if(mediaController.isShowing())
                       mediaController.hide();
                }
                promoVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.i("chk15", "setOnErrorListener exception");
                        // Returning true marks the error as handled. VideoView then shows no error
                        // dialog and does not call the completion listener.
                        return true;
                    }
                });

                btn_more_details = view.findViewById(R.id.btn_moreDetail);
                if (!NavigationActivity.promoVideoDetails.get(NavigationActivity.videoName.get(video)).isEmpty() && !NavigationActivity.promoVideoDetails.get(NavigationActivity.videoName.get(video)).equals("")) {
                        btn_more_details.setVisibility(View.VISIBLE);
                    } else {
                        btn_more_details.setVisibility(View.GONE);
                    }
                btn_more_details.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                String urlString = NavigationActivity.promoVideoDetails.get(NavigationActivity.videoName.get(videoIndex));
                                if(!urlString.startsWith("http://") && !urlString.startsWith("https://"))
                                    urlString = "http://" + urlString;
                                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(activity, "No application can handle this request."
                                        + " Please install a web browser", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                 });

                }
            // The same view is both added to the container and returned as the key object, which
            // is what isViewFromObject compares.
            container.addView(view);
            return view;
        }
        private void readFromFile(String videoName, final VideoView promoVideo, final int pos) {
            // The file is looked up under DownloadService.folder on external storage. If it does
            // not exist, nothing is attached and the page is not registered in the maps.
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + DownloadService.folder);
            Uri fileUri = null;
            if (new File(direct + "/" + videoName).exists()) {
                fileUri = Uri.parse(Environment.getExternalStorageDirectory() + File.separator + DownloadService.folder + File.separator + videoName);
            }
            if (fileUri != null) {
                promoVideo.setMediaController(mediaController);
                promoVideo.setVideoURI(fileUri);
                promoVideo.requestFocus();
                promoVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes each video loop.
                        promoVideo.start();
                        promoVideo.setZOrderOnTop(true);

                    }
                });
                videoControl.put(pos,promoVideo);
                mediaControl.put(pos,mediaController);

                Log.d("put","VideoView-"+pos);
                // Puts the video surface above the window so the video is not hidden behind the
                // pager's other layers.
                promoVideo.setZOrderOnTop(true);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count is images plus videos, matching the position split used in
            // instantiateItem and onPageSelected.
            return NavigationActivity.promoImageCounter + NavigationActivity.promoVideoCounter;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
