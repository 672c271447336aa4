/*
 * Hosts the landing flow in one container: a splash fragment, plus login and registration
 * fragments when the app is not logged in. After the splash, LoadingFragment either leaves for the
 * home page or calls gotoLoginFagment, which removes the splash to uncover login. LoginFragment
 * calls enterMainActivity and initLoginData on success. initSyncData runs on background threads
 * from both paths. It refreshes the cached landing image name and file that LoadingFragment reads
 * on the next launch, then refreshes course categories and the friend list.
 */
package com.lanterix.android.main.landing;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.android.pushservice.PushManager;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.friend.impl.FriendServiceImpl;
import com.lanterix.android.service.landing.LoginService;
import com.lanterix.android.service.landing.impl.LoginServiceImpl;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.ImageUtil;

import java.io.File;
import java.io.InputStream;

public class MainActivity extends BaseActivity {

    /**
     * These tags identify the fragments across activity recreation; LoginFragment also finds
     * itself by loginTag.
     */
    public static final String loadingTag = "main_loading";
    public static final String loginTag = "main_login";
    public static final String regTag = "main_reg";

    private FragmentManager fragmentManager;

    private LoadingFragment loadingFragment;
    private LoginFragment loginFragment;
    private RegFragment regFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        fragmentManager = getSupportFragmentManager();
        // A recreated activity has its fragments back under their tags: no new ones are added.
        if (savedInstanceState != null) {
            // Only the splash reference is restored, since gotoLoginFagment is the one method here
            // that uses a fragment field.
            loadingFragment = (LoadingFragment) fragmentManager.findFragmentByTag(loadingTag);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        loadingFragment = new LoadingFragment();
        loginFragment = new LoginFragment();
        regFragment = new RegFragment();
        fragmentTransaction.add(R.id.main_container, loadingFragment, loadingTag);
        // When logged in, only the splash is added: LoadingFragment goes straight to the home
        // page, so login and registration are never shown.
        if(!StuApp.getBaseDataHolder().IsLogin()){
            fragmentTransaction.add(R.id.main_container, loginFragment, loginTag);
            fragmentTransaction.add(R.id.main_container, regFragment, regTag);
        }
        fragmentTransaction.commit();
    }

    /**
     * 显示登录界面
     */
    public void gotoLoginFagment() {
        // Exceptions from the commit, such as IllegalStateException after state was saved, are
        // printed, and the splash then stays in place.
        try {
            fragmentManager.beginTransaction()//显示登录界面，同时从栈中把闪屏界面退出
                    .setCustomAnimations(R.anim.level_switch_in, R.anim.level_switch_left_out)
                    .remove(loadingFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入主界面
     */
    public void enterMainActivity() {
        // finish() removes this activity, so Back from the home page does not return to the
        // landing screens.
        ToActivity.homePage(this, -1);
        finish();

    }

    private void initBaiduPush() {
        //已经登录，更新百度推送消息
        String installId = StuApp.getBaseDataHolder().getDbUserId();
        // Push work starts only when the stored db user id is empty. getDbUserId must return
        // non-null, or length() throws.
        if (installId.length() == 0) {
            PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
        }
    }

    public void initLoginData() {
        //初始化登录
        StuApp.getBaseDataHolder().setIsLogin(true);
        new Thread() {
            public void run() {
                MainActivity.this.initBaiduPush();
                MainActivity.this.initSyncData();
            }
        }.start();
    }



    /**
     * 专门处理获取启动页图片的过程，看看是否拿到启动页图片
     */
    private boolean getLandingIma(Context fileContext) {
        try{
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height=getWindowManager().getDefaultDisplay().getHeight();
            String userLandingName = StuApp.getUserDataHolder().getUserLandingName();

            LoginService ls = new LoginServiceImpl();
            String landingPage = ls.getLandingPage(width, height);
            String fileName="";

            if(landingPage!=null && landingPage.trim().length()>0){
                fileName = landingPage.substring(landingPage.lastIndexOf("/"));
                // Requires a non-null stored name. When the stored name equals fileName, nothing
                // is stored or downloaded.
                if(!userLandingName.equals(fileName)){//判断前一次的启动页文件名和这次获取的启动页文件名是否一样，如果名字一样就不记录，也不获取图片
                    // The name is stored before the download. If the download throws, the name
                    // points at a missing file; LoadingFragment's decode then fails and clears it,
                    // so the next sync downloads again.
                    StuApp.getUserDataHolder().setUserLandingName(fileName);
                    File cacheFile = new File(fileContext.getCacheDir(),fileName);
                    InputStream in = ImageUtil.getHttpInputStram(landingPage);
                    ImageUtil.savaHttpImg(cacheFile, in);
                }
            }else{
                // For a null or blank page, fileName is still "", so the stored name is cleared
                // and LoadingFragment shows the fallback layout.
                StuApp.getUserDataHolder().setUserLandingName(fileName);
            }
            // Returns true even when nothing changed; false only when an exception was caught.
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public void initSyncData() {
        // The three steps run in order on the calling thread; both callers start this method on a
        // background thread.
        getLandingIma(getApplicationContext());
        //刷新课程缓存信息 分类,
        CourseServiceImpl.getInstance().refreshCourseCategory();
        //刷新好友列表
        FriendServiceImpl.getInstance().refreshFriendList();
    }

}
