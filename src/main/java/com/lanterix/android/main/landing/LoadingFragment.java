/*
 * Shows the splash screen: a cached launch image if one decodes, otherwise a small fallback
 * layout. It then moves on exactly once, after three seconds or on a tap on the image. When the
 * app holds a logged-in state, moving on opens the home page and starts a background data refresh.
 * Otherwise it asks MainActivity to remove the splash so the login screen shows. The MainActivity
 * reference taken in onAttach is what next() and the refresh thread use.
 */
package com.lanterix.android.main.landing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.to.ToActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadingFragment extends BaseFragment {

    Context context;

    private MainActivity mainActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 在activity的方法中获取activity
        this.context = getActivity().getApplicationContext();
        // The cast means only MainActivity may host this fragment; any other host throws
        // ClassCastException at attach time.
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wkt_landing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView imageView = (ImageView) getView().findViewById(
                R.id.wkt_login_landing_img);
        // getLandingImg returns null when no name is cached or the file fails to decode; then the
        // small-image layout is made visible and the large ImageView keeps its layout default.
        Drawable landingImg = getLandingImg();
        if(landingImg==null){
            getView().findViewById(R.id.wkt_login_landing_img_small_rl).setVisibility(View.VISIBLE);
        }else{
            imageView.setImageDrawable(landingImg);
        }
        // Timer thread: after 3000 ms it calls next() from a background thread. The race with a
        // tap is settled inside next(), which is synchronized and guarded by the done flag.
        final Thread thread = new Thread() {
            public void run() {
                try {
                    sleep(3 * 1000);
                    next();
                } catch (InterruptedException e) {
                    // 因为在闪屏过程中程序被点击则抛出异常
                }
            }
        };
        thread.start();
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Interrupting wakes sleep() with InterruptedException, so the timer thread ends
                // without calling next(). If the sleep had already finished, the done flag still
                // keeps the second call from acting.
                thread.interrupt(); // 中断线程，点击图片时直接进入下一步
                next();
            }
        });
    }

    /** next() has run: the splash goes on once, whether by the timer or a tap. */
    private boolean done;

    /**
     * Logged in: open the home page, finish this activity, and refresh data on a background
     * thread. Otherwise hand over to the login fragment. Runs once, and not for a splash that is
     * no longer shown (its activity left or turned).
     */
    private synchronized void next() {
        // isAdded() is false once the fragment is detached, for example after rotation or after
        // the activity finished, so a late timer call does nothing.
        if (done || !isAdded())
            return;
        done = true;
        if (StuApp.getBaseDataHolder().IsLogin()) {
            // 启动HomeActivity

            try {
                // Any exception from opening the home page or finishing is swallowed, and the
                // refresh thread below still starts.
                ToActivity.homePage(mainActivity, - 1);
                mainActivity.finish();
            } catch (Exception e) {
            }
            // initSyncData fetches the landing image and refreshes course categories and the
            // friend list, so it runs off the UI thread. It still uses mainActivity after finish()
            // above.
            new Thread() {

                @Override
                public void run() {
                    mainActivity.initSyncData();
                }

            }.start();

        }else
        {
            mainActivity.gotoLoginFagment();
        }
    }

    /**
     * 获取启动页的背景图片
     */
    private Drawable getLandingImg() {
        // The cached name, as stored by MainActivity.getLandingIma, keeps the leading slash taken
        // from the URL (for example "/splash.png"). That is why it is appended straight onto the
        // cache directory path.
        String landingName = StuApp.getUserDataHolder().getUserLandingName();
        if(landingName!=null&& landingName.trim().length()!=0){//如果缓存文件名为空，则不读取缓存文件
            File cacheDir = getActivity().getCacheDir();
            Drawable dw = null;
            if(cacheDir!=null){
                try {
                    // Both Error and Exception are caught, so a decode failure such as
                    // OutOfMemoryError on a large image falls back to the small layout instead of
                    // crashing.
                    dw = Drawable.createFromPath(cacheDir.getAbsolutePath()+landingName);
                } catch (Error error) {
                    error.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(dw==null){
                    // Clearing the name skips the decode on later launches. It also lets
                    // MainActivity.getLandingIma see a mismatch and download the image again.
                    StuApp.getUserDataHolder().setUserLandingName("");
                }else{
                    WeakReference<Drawable> dWeakRef = new WeakReference<Drawable>(dw);
                    dw = dWeakRef.get();
                    return dw;
                }
            }
        }
        return null;
    }
}
