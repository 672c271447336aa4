/*
 * Shows a course's exam materials in a paged list, where each row carries one button for download,
 * pause, resume or view. initData fetches the total count first and then hosts a ListPagerFragment
 * that pulls pages through pagePuller into getExamData. That method waits on the shared size field
 * and also refreshes unitList for the host activity. Adp binds each row from the exam and from the
 * download service's stored version, status and progress. Clicks and DownloadObserver callbacks
 * change the download state and then redraw only the affected visible row through
 * notifyDataSetChanged and updateDataSetStatus.
 */
package com.lanterix.android.main.course.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.AppFileDir;
import com.lanterix.android.app.BaseFragment;
import com.lanterix.android.app.download.DownloadInfo;
import com.lanterix.android.app.download.DownloadObserver;
import com.lanterix.android.app.download.DownloadService;
import com.lanterix.android.app.download.DownloadServiceImpl;
import com.lanterix.android.app.eventbus.EventBusProvider;
import com.lanterix.android.app.eventbus.ExamFinishEvent;
import com.lanterix.android.main.course.CourseDetailActivity;
import com.lanterix.android.main.course.ListPagerFragment;
import com.lanterix.android.service.course.course.CourseFinishedServ;
import com.lanterix.android.service.course.course.CourseService;
import com.lanterix.android.service.course.course.impl.CourseFinishedImpl;
import com.lanterix.android.service.course.course.impl.CourseServiceImpl;
import com.lanterix.android.service.course.course.model.Exam;
import com.lanterix.android.service.course.course.model.Unit;
import com.lanterix.android.util.NumberUtil;
import com.lanterix.android.widegt.ListEmptyView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 资料列表
 */
public class ExamListFragment extends BaseFragment implements
        CourseDetailActivity.ListeningActivityView {
    /**
     * Holds the rows shown by the pager fragment; it starts empty and is filled by the pager's
     * page loads.
     */
    private ArrayAdapter<Exam> adapter;
    private LayoutInflater inf;
    Activity act;
    int courseId;
    ListPagerFragment f;
    /**
     * Unit filter passed to getExams. It starts at -1 and is replaced by whatever unit the
     * activity reports through onUnitSelected.
     */
    private int unitId = -1;
    /**
     * Sort mode passed to getExams: orderByUnit sets 1 and orderByDate sets 2, and 1 matches the
     * unit tab that initView selects.
     */
    private int orderby = 1;
    /**
     * Rows requested from getExams per page.
     */
    private int pageSize = 20;
    private volatile int size = -1; // 资料总数 (set on the sync thread, read by the page loader)
    private CourseFinishedServ serv;
    /**
     * Units returned alongside the most recent page load. It stays null until the first page
     * arrives and is handed to the activity through getUnit.
     */
    private List<Unit> unitList;
    DownloadService ds;

    /**
     * Must run before initView, since ds and the pager fragment are created here. The count sync
     * finishes before the pager is built.
     */
    void initData() {
        act = getActivity();
        serv = CourseFinishedImpl.instantiate();
        inf = LayoutInflater.from(act);
        adapter = new Adp(new ArrayList<Exam>());
        // The exam-typed download service; this same instance is queried per row and receives the
        // observer in initView.
        ds = DownloadServiceImpl.getInstance(DownloadService.TYPE_EXAM);
        synExams();
        // 列表
        f = ListPagerFragment.instantiate(adapter, pagePuller).setEmptyView(getEmptyView());
        // The child fragment manager ties the list to this fragment's lifetime, and replace swaps
        // out whatever content_fl held.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.content_fl, f);
        ft.commit();
    }

    void initView() {
        orderby_unit.setSelected(true);
        // Without this observer, progress and completion callbacks would never redraw the rows on
        // screen.
        ds.setObserver(downloadObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This fetches the total count and stores it in size, which releases getExamData. It runs
     * inside initData, before the list fragment is attached.
     */
    void synExams() {
        // 获取数量
        CourseService ms = CourseServiceImpl.getInstance();
        try {
            // Example: a count of 0 sets size to 0, which ends the wait loop, and the pager then
            // loads an empty first page.
            size = ms.syncExams(courseId);
            // The tab counter is updated only when the host is CourseDetailActivity; other hosts
            // still get the list.
            if (act instanceof CourseDetailActivity) {
                ((CourseDetailActivity) act).updateTopCount(CourseDetailActivity.MYGROUP_TAB_EXAM, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            size = 0; // a failed count still releases the page loader, which lists what is stored
        }
    }

    private View getEmptyView() {
        ListEmptyView emptyView = new ListEmptyView(getActivity());
        emptyView.setTitle("暂无资料");
        emptyView.setImgSrc(R.drawable.wkt_nodata_course_ware);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    // 列表分页数据
    private ListPagerFragment.PagePuller pagePuller = new ListPagerFragment.PagePuller() {
        @Override
        public List<Exam> getData(int page) {
            return getExamData(page);
        }
    };

    // 加载列表数据
    private List<Exam> getExamData(int page) {
        // size stays -1 until synExams stores the count (or 0 if the sync fails), so this loop
        // blocks the page loader until that happens. The interrupt is swallowed and the loop keeps
        // polling.
        while (size == -1) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        CourseService ms = CourseServiceImpl.getInstance();
        // unitId and orderby are read at call time, so the refresh methods set them before asking
        // the pager to reload.
        List<Exam> list = ms.getExams(courseId, page, pageSize, unitId, orderby);
        // Overwritten on each page load, so getUnit returns the units from the latest request.
        this.unitList = ms.getExamUnits();
        return list;
    }

    // 根据unit刷新
    private void refreshByUnitId(int unitId) {
        // Set before loadPage because the reload reads this field inside getExamData.
        this.unitId = unitId;
        f.loadPage();
    }

    // 根据orderby刷新
    private void refreshByOrderBy(int orderby) {
        this.orderby = orderby;
        f.loadPage();
    }

    /**
     * Row adapter that reuses the convertView when one is given. It binds the text, the update
     * mark and the download button for each exam.
     */
    private class Adp extends ArrayAdapter<Exam> {

        public Adp(List<Exam> objects) {
            super(act, R.layout.exam_list_item_mcampus, 0, objects);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = inf.inflate(R.layout.exam_list_item_mcampus, null, false);
            }
            Exam m = getItem(position);
            TextView ct = (TextView) v.findViewById(R.id.chapter_text);
            int unit = m.getUnit();
            // Unit 0 marks general material. For example, unit 3 shows 第3章.
            ct.setText(unit == 0 ? "综合" : ("第" + unit + "章"));
            TextView tv = (TextView) v.findViewById(R.id.name_tv);
            tv.setText(m.getTitle());
            TextView fv = (TextView) v.findViewById(R.id.type_tv);
            fv.setText("格式: " + m.getFormat());
            // This local TextView hides the count field of the same name inside this method only.
            TextView size = (TextView) v.findViewById(R.id.progress_tv);
            size.setText("大小: " + formatBytes(m.getSize()));

            ImageView btn = (ImageView) v.findViewById(R.id.ope_iv);
            // The exam stored as the tag lets every click listener and notifyDataSetChanged tell
            // which exam a row's button belongs to.
            btn.setTag(m);

            // 更新最新版本标识
            int version = ds.queryVersion(m.getId());
            // Read before the reset below, so the update check sees the state as stored.
            int recorded = ds.queryStatus(m.getId());
            ImageView uv = (ImageView) v.findViewById(R.id.update_tips);
            // Shows the update mark when the server copy has a higher version than a recorded
            // download, or when status is 4. In either case the entry is reset to the server
            // version, so the next click downloads the new file.
            if ((m.getVersion() > version && recorded != DownloadService.STATUS_NONE)
                    || recorded == DownloadService.STATUS_NEW_VERSION) {
                // Example: server version 3, stored version 2 and a recorded status other than
                // NONE show the mark, and the entry is reset to 3. A NONE status hides the mark
                // unless the status is NEW_VERSION.
                uv.setVisibility(View.VISIBLE);
                ds.reset(m.getId(), m.getVersion()); // 设置最新版本
            } else {
                uv.setVisibility(View.GONE);
            }
            // 下载状态
            int status = ds.queryStatus(m.getId());
            // Status is read again after a possible reset, so the button reflects the entry as it
            // now stands.
            int[] progress = ds.queryProgress(m.getId());
            // A row rendered while DOWNLOADING calls running() on the service.
            if (status == DownloadService.STATUS_DOWNLOADING) // 如果状态正好为下载则恢复下载
                ds.running();
            // 更新按钮状态
            updateDataSetStatus(v, status, progress);
            return v;
        }
    }

    /**
     * Both tabs' selection flips before the reload so the UI matches the new sort.
     */
    void orderByUnit() {
        orderby_unit.setSelected(true);
        orderby_date.setSelected(false);
        refreshByOrderBy(1);
    }

    void orderByDate() {
        orderby_unit.setSelected(false);
        orderby_date.setSelected(true);
        refreshByOrderBy(2);
    }

    TextView orderby_unit;
    TextView orderby_date;

    /**
     * 资料存放目录
     */
    private String getExamDir() {
        File file = new AppFileDir(act).getExamDir();
        // The directory is created on demand so a new download has a place to land; the result of
        // mkdirs is not checked.
        if (!file.exists())
            file.mkdirs();
        String path;
        try {
            // The canonical path resolves links and relative parts; on IOException the absolute
            // path is used instead.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        return path;
    }

    View.OnClickListener onDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Exam m = (Exam) v.getTag();
            if (m != null) {
                int mmid = m.getId();
                String title = m.getTitle();
                // Example: title "a/b", id 12 and format "pdf" give "a_b(12).pdf". The id in
                // parentheses keeps files with the same title apart.
                String filename = toFileName(title) + "(" + mmid + ")." + toFileName(m.getFormat());
                // The entry records the server version, which getView later compares against to
                // decide on the update mark.
                ds.create(mmid, m.getUrl(), filename, title, getExamDir(), m.getVersion());
                ds.download(mmid);
                // Only this row is redrawn, so its button switches to the state just set.
                notifyDataSetChanged(mmid);
                // The exam is marked finished as soon as its download starts, then ExamFinishEvent
                // is posted for subscribers elsewhere.
                serv.saveExamFinish(m.getCourseId(), m.getId());
                EventBusProvider.post(new ExamFinishEvent());
                // 追踪资料下载
                new Thread() {
                    // Tracing runs on its own thread so the click handler returns without waiting
                    // on the service call.
                    @Override
                    public void run() {
                        CourseServiceImpl.getInstance().traceExamDownload(m.getCourseId(), m.getId());
                    }
                }.start();
            }
        }
    };

    /**
     * Bound while a row is DOWNLOADING; it pauses that download and redraws the row.
     */
    View.OnClickListener onPause = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Exam m = (Exam) v.getTag();
            if (m != null) {
                int mmid = m.getId();
                ds.pause(mmid);
                notifyDataSetChanged(mmid);
            }
        }
    };

    /**
     * Bound while a row is PAUSE; it resumes that download and redraws the row.
     */
    View.OnClickListener onResume = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Exam m = (Exam) v.getTag();
            if (m != null) {
                int mmid = m.getId();
                ds.resume(mmid);
                notifyDataSetChanged(mmid);
            }
        }
    };

    /**
     * Bound on COMPLETE rows. It shows where the file is stored and offers to open it, download it
     * again or dismiss.
     */
    View.OnClickListener onView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Exam m = (Exam) v.getTag();
            if (m != null) {
                final int mmid = m.getId();
                // 资料信息
                String fileInfo = null;
                final DownloadInfo di = ds.query(mmid);
                if (di != null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("存储目录：" + di.getDir());
                    sb.append("\n");
                    sb.append("文件名称：" + di.getFilename());
                    fileInfo = sb.toString();
                }
                // A null DownloadInfo, or text that is blank after trim, falls back to the
                // 读取资料信息失败 message.
                if (fileInfo == null || fileInfo.trim().length() == 0) {
                    fileInfo = "读取资料信息失败";
                }
                // 查看信息
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setNeutralButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 打开
                                String path = di.getDir() + "/" + di.getFilename();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = Uri.fromFile(new File(path));
                                // indexOf must be above 0, so the extension has to follow at least
                                // one character. "notes.PDF" opens as PDF, and "a.docx" or any
                                // other name is sent as msword.
                                if (di.getFilename().indexOf(".pdf") > 0 || di.getFilename().indexOf(".PDF") > 0) {
                                    intent.setDataAndType(uri, "application/pdf");
                                } else {
                                    intent.setDataAndType(uri, "application/msword");
                                }
                                // When no app handles the intent, startActivity throws and the
                                // user gets a toast instead.
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(act, "抱歉，您手机上没有能打开该文件的应用。", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }).setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("资料信息")
                        .setMessage(fileInfo)
                        .setPositiveButton(
                                "重新下载",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The entry is reset with version 0 and the download is
                                        // started again; the row redraw is posted to the UI
                                        // thread.
                                        ds.reset(mmid, 0);
                                        ds.download(mmid);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged(mmid);
                                            }
                                        });
                                    }
                                })
                        .setNegativeButton(
                                "知道了",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                alertDialog.show();

            }
        }
    };

    // 下载回调监听
    private DownloadObserver downloadObserver = new DownloadObserver() {
        // Callbacks go through runOnUiThread before touching views. When act is null because
        // initData has not run, nothing is done.
        @Override
        public void onChanged(final int id) {
            // 刷新界面
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged(id);
                    }
                });
            }
        }

        @Override
        public void onCompleted(int id) {
            // Completion needs nothing beyond redrawing the row.
            onChanged(id);
        }

        @Override
        public void onError(int id) {
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(act, "网络异常或资源有误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // After the toast, the row is redrawn so its button shows the status left after the
            // error.
            onChanged(id);
        }
    };

    // 指定ID刷新下载进度或状态
    private void notifyDataSetChanged(int id) {
        // Only the child views currently laid out are scanned. Rows off screen get their state
        // when getView binds them again.
        ListView lv = f.getListView();
        if (lv != null) {
            for (int i = 0; i < lv.getChildCount(); i++) {
                View v = lv.getChildAt(i);
                if (v != null) {
                    ImageView btn = (ImageView) v.findViewById(R.id.ope_iv);
                    if (btn != null) {
                        Exam m = (Exam) btn.getTag();
                        // The search stops at the first row whose tagged exam has this id.
                        if (m != null && m.getId() == id) {

                            int status = ds.queryStatus(id);
                            int[] progress = ds.queryProgress(id);
                            updateDataSetStatus(v, status, progress);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * progress holds the current amount in [0] and the maximum in [1]. Any exception here, such as
     * a missing view or a short array, is printed and the row keeps its previous look.
     */
    private void updateDataSetStatus(View v, int status, int[] progress) {
        try {
            ImageView btn = (ImageView) v.findViewById(R.id.ope_iv);
            TextView size = (TextView) v.findViewById(R.id.progress_tv);
            ProgressBar bar = (ProgressBar) v.findViewById(R.id.progressBar);
            TextView done = (TextView) v.findViewById(R.id.progress_complete);
            bar.setMax(progress[1]);
            bar.setProgress(progress[0]);
            // Mapping: COMPLETE uses the view icon and onView, PAUSE the download icon and
            // onResume, and DOWNLOADING the pause icon and onPause. Any other status shows the
            // size text with onDownload.
            if (status == DownloadService.STATUS_COMPLETE) {
                size.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.wkt_titlebar_view));
                btn.setOnClickListener(onView);
            } else if (status == DownloadService.STATUS_PAUSE) {
                size.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.wkt_titlebar_download));
                btn.setOnClickListener(onResume);
            } else if (status == DownloadService.STATUS_DOWNLOADING) {
                size.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
                done.setVisibility(View.GONE);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.wkt_titlebar_pause));
                btn.setOnClickListener(onPause);
            } else {
                size.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);
                done.setVisibility(View.GONE);
                btn.setImageDrawable(getResources().getDrawable(R.drawable.wkt_titlebar_download));
                btn.setOnClickListener(onDownload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity obtains this listener through getEventListener, and a unit choice there reloads
     * the list filtered by that unit.
     */
    private CourseDetailActivity.OnActivityViewEvent onActViewLis = new CourseDetailActivity.OnActivityViewEvent() {

        @Override
        public void onUnitSelected(int unitId) {
            refreshByUnitId(unitId);
        }

        @Override
        public List<Unit> getUnit(int courseId) {
            // The courseId argument is not used; this returns the list cached by the latest page
            // load.
            return unitList;
        }
    };

    @Override
    public CourseDetailActivity.OnActivityViewEvent getEventListener() {
        return onActViewLis;
    }

    private String formatBytes(int length) {
        // Formats the byte count with two decimal places.
        return NumberUtil.formatBytes(length, 2);
    }

    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        // Both slash kinds become underscores so a title cannot add directory levels to the file
        // name; null passes through unchanged.
        return name.replace('/', '_').replace('\\', '_');
    }
}
