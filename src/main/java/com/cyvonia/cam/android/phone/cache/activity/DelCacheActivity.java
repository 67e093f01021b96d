/*
 * Runs a ScanFile scan on a background thread, lists each cache entry with a non-zero size, and
 * then deletes one entry or all of them on another thread while updating the remaining and cleaned
 * totals. Worker callbacks never touch views; they post Messages to handlers created on the main
 * thread. startHandler shows the entry being scanned, proHandler shows the running size and
 * progress bar, successHandler collects entries and ends the scan, and delHandler applies delete
 * progress and results. The delete button opens DelCacheDialog with delHandler, whose message with
 * what 0 carries the chosen name into delFile. Scanned sizes kept in cacheMap let getCacheSize cap
 * how much delete progress subtracts per entry.
 */
package com.cyvonia.cam.android.phone.cache.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.cache.adapder.CacheListAdapter;
import com.cyvonia.cam.android.phone.cache.bean.CacheBean;
import com.cyvonia.cam.android.phone.cache.inf.DelListener;
import com.cyvonia.cam.android.phone.cache.inf.ScanListener;
import com.cyvonia.cam.android.phone.cache.utils.DeLFile;
import com.cyvonia.cam.android.phone.cache.utils.FileUtil;
import com.cyvonia.cam.android.phone.cache.utils.ScanFile;
import com.cyvonia.cam.android.phone.cache.view.DelCacheDialog;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: DelCacheActivity
 * @Description: 清理缓存
 *
 */
public class DelCacheActivity extends BaseWatcherActivity {
    private LayoutProportion proportion;
    private CAMApp app;
    private DeLFile delFile;// 删除缓存
    private ScanFile scanFile;// 扫描缓存
    /**
     * Entries shown by the adapter; the scan inserts at the front, and a full delete hands this
     * same list object to DeLFile.
     */
    private ArrayList<CacheBean> list;// 缓存list
    /**
     * Maps an entry name to its scanned size as a boxed Long; filled in onSuccess and read by
     * getCacheSize, which unboxes it and so needs the name to be present.
     */
    private HashMap<String, Object> cacheMap;
    private RelativeLayout titleLay;
    /** 返回按钮 */
    private RelativeLayout gobacklay;
    private RelativeLayout cacheSizeLay;
    private RelativeLayout cacheCenterLay;
    private RelativeLayout scanCacheLay;
    private RelativeLayout scanTextLay;
    private RelativeLayout baffleLay;
    private RelativeLayout baffleCenter;
    /** 返回按钮图片 */
    private ImageView gobackImg;
    /** 当前正在清理的缓存名称 */
    private String currentCache;
    /**
     * Running sum of delete progress reported for currentCache; getCacheSize restarts it whenever
     * the reported name changes.
     */
    private long currentCacheSize = 0;
    /** 缓存条 */
    private ProgressBar progressBar;
    /** 缓存条扫描文件 */
    private TextView scanState;
    /** 缓存条总共大小 */
    private TextView cacheSize;
    /** 缓存条显示大小 */
    private TextView scanText;
    /** 缓存条显示大小单位 */
    private TextView unitType;
    private ListView cacheListView;
    private CacheListAdapter adapter;
    private RelativeLayout bootomLay;
    private Button delBtn;
    private Button finishBtn;
    /** 缓存总大小 */
    private long inAll = 0;
    /** 清理的缓存大小 */
    private long cleanSize = 0;

    /**
     * Message codes: PROGESS_* are read by proHandler, DEL_* by delHandler, SCANING and
     * SCAN_FINISH by successHandler. Values repeat across groups because each handler reads only
     * its own.
     */
    public static final int PROGESS_OF_SIZE = 0;
    public static final int PROGESS_OF_PROGRESS = 1;
    public static final int DEL_FILE = 2;
    public static final int DEL_SUCCESS = 3;
    public static final int DEL_SUCCESS_ALL = 4;
    public static final int DEL_ERROR = 5;
    public static final int SCANING = 0;
    public static final int SCAN_FINISH = 1;

    /**
     * Keys of the map that delProgress posts with DEL_FILE and delHandler unpacks.
     */
    public static final String CACHE_NAME = "cacheName";
    public static final String CACHE_SIZE = "cacheSize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        setContentView(R.layout.activity_cache_del);
        app = (CAMApp) getApplication();
        proportion = app.getProportion();
        // Must exist before scanCache starts, because onSuccess writes into it from the scan
        // thread.
        cacheMap = new HashMap<String, Object>();
        initView();
        // The list and adapter have to be in place before the scan begins, since successHandler
        // adds found entries to them.
        initList();
        scanCache();
        initEvent();
        super.onCreate(savedInstanceState);
    }

    private void initList() {
        list = new ArrayList<CacheBean>();
        adapter = new CacheListAdapter(this, app, list);
        cacheListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // scanFile is always set by onCreate; delFile exists only after a delete was started,
        // hence the null check.
        scanFile.setScan(false);
        if (delFile != null) {
            delFile.setStop(true);
        }
        super.onDestroy();
    }

    /**
     * @Title: initEvent
     * @Description: 初始事件
     */
    private void initEvent() {
        gobacklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelCacheActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "所有" is the name delFile treats as "delete every entry" instead of matching one
                // item.
                showAvatarDialog("所有");
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelCacheActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    private Handler proHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String cacheSizeStr = "";
            switch (msg.what) {
            case PROGESS_OF_SIZE:
                String progress = (String) msg.obj;
                // The size string is split into number and a two-character unit, e.g. "12.5MB"
                // gives "12.5" and "MB 缓存"; it needs at least two characters.
                cacheSizeStr = progress.substring(0, progress.length() - 2);
                String unit = progress.substring(progress.length() - 2,
                        progress.length()) + " 缓存";
                cacheSize.setText(cacheSizeStr);
                unitType.setText(unit);
                break;
            case PROGESS_OF_PROGRESS:
                // The progress arrives as a boxed Double and is truncated, so 37.9 shows as 37.
                double proVal = (Double) msg.obj;
                progressBar.setProgress((int)proVal);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * @Title: scanCache
     * @Description: 扫描缓存
     */
    private void scanCache() {
        // Shows the baffle layer without its centre part while scanning; delFile shows both.
        baffleCenter.setVisibility(View.GONE);
        baffleLay.setVisibility(View.VISIBLE);
        // These callbacks run off the main thread, so each one only builds a Message for a handler
        // bound to the main looper.
        scanFile = new ScanFile(this, new ScanListener() {
            @Override
            public void onStart(String cacheTitle) {
                // what stays 0, which startHandler ignores; it only reads the title.
                Message msg = new Message();
                msg.obj = cacheTitle;
                startHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(String size, long inAll) {
                Message msg = new Message();
                msg.what = PROGESS_OF_SIZE;
                msg.obj = size;
                proHandler.sendMessage(msg);
                // The total is stored directly here rather than through a handler; delHandler
                // later subtracts deletions from it.
                DelCacheActivity.this.inAll = inAll;
            }

            @Override
            public void onSuccess(long size, String title, boolean isFinish) {
                Message msg = new Message();
                // For a zero size, obj stays null, so successHandler only looks at the finish flag
                // and the entry is neither listed nor put in cacheMap.
                if (size > 0) {
                    CacheBean cache = new CacheBean();
                    cache.setName(title);
                    cache.setSize(size);
                    msg.obj = cache;
                    cacheMap.put(title, size);
                }
                if(isFinish){
                    msg.what = SCAN_FINISH;
                }else {
                    msg.what = SCANING;
                }
                successHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(double progress) {
                Message msg = new Message();
                msg.what = PROGESS_OF_PROGRESS;
                msg.obj = progress;
                proHandler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {
            }
        }, app);
        new Thread(scanFile).start();
    }

    private Handler startHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String cacheTitle = (String) msg.obj;
            scanState.setText(cacheTitle);
            super.handleMessage(msg);
        };
    };

    private Handler successHandler = new Handler() {
        public void handleMessage(Message msg) {
            CacheBean cache = (CacheBean) msg.obj;
            if (cache != null) {
                // Inserting at index 0 shows the most recently scanned entry first.
                list.add(0, cache);// 向前压入数据
                adapter.notifyDataSetChanged();
            }
            if (msg.what == SCAN_FINISH) {// 扫描完成
                scanText.setText("扫描完成");
                scanState.setVisibility(View.GONE);
                delBtn.setBackgroundResource(R.drawable.btn_new_blue_bg);
                baffleLay.setVisibility(View.GONE);
                // If nothing with a non-zero size was found, the delete button is replaced by the
                // finish button.
                if(list.size()<=0){
                    delBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.VISIBLE);
                }
            }
        };
    };

    /**
     * @Title: initView
     * @Description: 初始化控件
     */
    private void initView() {
        titleLay = (RelativeLayout) findViewById(R.id.cache_top);
        gobacklay = (RelativeLayout) findViewById(R.id.cache_goback);
        cacheSizeLay = (RelativeLayout) findViewById(R.id.cache_lay);
        cacheCenterLay = (RelativeLayout) findViewById(R.id.cache_center_Lay);
        scanCacheLay = (RelativeLayout) findViewById(R.id.scan_cache_lay);
        scanTextLay = (RelativeLayout) findViewById(R.id.scan_text_lay);

        baffleLay = (RelativeLayout) findViewById(R.id.cache_baffle_layer);
        baffleCenter = (RelativeLayout) findViewById(R.id.baffle_center_lay);

        gobackImg = (ImageView) findViewById(R.id.cache_goback_icon);

        progressBar = (ProgressBar) findViewById(R.id.scan_cache_progress);

        scanState = (TextView) findViewById(R.id.scan_cache);
        cacheSize = (TextView) findViewById(R.id.cache_siez);
        scanText = (TextView) findViewById(R.id.scan_text);
        unitType = (TextView) findViewById(R.id.cache_siez_type);

        cacheListView = (ListView) findViewById(R.id.cachelist);
        bootomLay = (RelativeLayout) findViewById(R.id.cache_bootom);
        delBtn = (Button) findViewById(R.id.del_cache_btn);
        finishBtn = (Button) findViewById(R.id.del_finish_btn);
        initProportion();
    }

    private void initProportion() {
        titleLay.getLayoutParams().height = proportion.titleH;
        Helper.setHeightAndWidth(gobackImg, proportion.title_backH,
                proportion.title_backW);
        // The size area takes 45% of the height below the title, e.g. (1920 - 144) * 0.45 = 799.2,
        // stored as 799.
        cacheSizeLay.getLayoutParams().height = (int) ((proportion.layoutH - proportion.titleH) * 0.45);
        // The bottom bar is twice a button's height so the button fits with room around it.
        bootomLay.getLayoutParams().height = proportion.submitH * 2;
        delBtn.getLayoutParams().width = proportion.submitW;
        delBtn.getLayoutParams().height = proportion.submitH;
        finishBtn.getLayoutParams().width = proportion.submitW;
        finishBtn.getLayoutParams().height = proportion.submitH;
        // Left inset of 12% of layout width, e.g. 1080 * 0.12 = 129.6, giving 129.
        cacheCenterLay.setPadding((int) (proportion.layoutW * 0.12), 0, 0, 0);
        scanCacheLay.setPadding((int) (proportion.layoutW * 0.12), 0, 0, 0);
        scanTextLay.setPadding(0, DensityUtil.dip2px(this, 5), 0, 0);

    }

    /**
     * Turns one delete progress report into the amount to subtract from the displayed total, so
     * the sum subtracted for an entry never exceeds its scanned size in cacheMap. It keeps
     * currentCache and currentCacheSize as state and starts over when the name changes. Example
     * with a scanned size of 100: reports of 30 and 50 return 30 and 50; a third report of 40
     * brings the sum to 120, so it returns 100 - 80 = 20; any later report for that name returns
     * 0.
     */
    public long getCacheSize(String cacheName, long cacheSize) {
        long size = (Long) cacheMap.get(cacheName); // 缓存总大小
        long allSize = 0;
        long currentSize = 0;// 当前大小
        // First report since creation: start tracking this name; a single report at or above the
        // scanned size returns the whole scanned size, e.g. 120 against 100 returns 100.
        if (currentCache == null || currentCache.equals("")) {
            allSize = size;
            currentCache = cacheName;
            currentCacheSize += cacheSize;
            allSize = size - currentCacheSize;
            if (allSize > 0) {
                allSize = cacheSize;
                return allSize;
            } else {
                return size;
            }
        }
        // Same entry as before: allSize first holds the sum before this report, which decides what
        // is left when the cap is reached.
        if (currentCache.equals(cacheName)) {
            currentSize = cacheSize;
            allSize = currentCacheSize;// 本次之前已清理的大小
            currentCacheSize += cacheSize;
            if (size - currentCacheSize > 0) {
                allSize = currentSize;
                return allSize;
            } else {
                // When the earlier reports already reached or passed the scanned size, nothing is
                // left to subtract and 0 is returned.
                if (size >= allSize) {
                    allSize = size - allSize;
                } else {
                    allSize = 0;
                }
                return allSize;
            }
        } else {
            // A new name restarts the sum from this report and applies the same cap as the
            // first-report case.
            allSize = size;
            currentCache = cacheName;
            currentCacheSize = 0;
            currentCacheSize += cacheSize;
            allSize = size - currentCacheSize;
            if (allSize > 0) {
                allSize = cacheSize;
                return allSize;
            } else {
                return size;
            }
        }
    }

    /**
     * @Title: delFile
     * @Description: 删除缓存
     * @param cacheName
     *            缓存名称
     */
    public void delFile(String cacheName) {
        // The full baffle blocks the screen until delHandler hides it on success or error.
        baffleLay.setVisibility(View.VISIBLE);
        baffleCenter.setVisibility(View.VISIBLE);
        // A name other than "所有" deletes only the first list item with that name; if none matches,
        // no thread starts and the baffle stays visible.
        if (!cacheName.equals("所有")) {
            CacheBean oneCache = null;
            for (int i = 0; i < list.size(); i++) {
                oneCache = list.get(i);// 单个缓存项
                if (cacheName.equals(oneCache.getName())) {
                    // The deleter takes a list, so the single item is wrapped in a one-element
                    // list.
                    ArrayList<CacheBean> cacheList = new ArrayList<CacheBean>();// 将单个缓存项加入到List中，传入删除线程
                    cacheList.add(oneCache);
                    delFile = new DeLFile(DelCacheActivity.this,
                            new DelListener() {
                                @Override
                                public void delSuccess(CacheBean oneCache) {
                                    Message msg = new Message();
                                    msg.what = DEL_SUCCESS;
                                    msg.obj = oneCache.getName();
                                    delHandler.sendMessage(msg);

                                }

                                @Override
                                public void delProgress(long deleCacheSize,
                                        String oneCache) {
                                    HashMap<String, Object> sizeMap = new HashMap<String, Object>();
                                    sizeMap.put(CACHE_NAME, oneCache);
                                    sizeMap.put(CACHE_SIZE, deleCacheSize);
                                    Message msg = new Message();
                                    msg.what = DEL_FILE;
                                    msg.obj = sizeMap;
                                    delHandler.sendMessage(msg);
                                }

                                // Errors in a single delete are posted as DEL_ERROR, which shows
                                // them and clears the baffle.
                                @Override
                                public void delError(String error) {
                                    Message msg = new Message();
                                    msg.what = DEL_ERROR;
                                    msg.obj = error;
                                    delHandler.sendMessage(msg);
                                }
                            }, cacheList);
                    new Thread(delFile).start();
                    break;
                }
            }

        } else {
            // For a full delete the adapter's own list is passed, and each finished entry arrives
            // as DEL_SUCCESS_ALL rather than DEL_SUCCESS.
            delFile = new DeLFile(DelCacheActivity.this, new DelListener() {

                @Override
                public void delSuccess(CacheBean oneCache) {
                    Message msg = new Message();
                    msg.what = DEL_SUCCESS_ALL;
                    msg.obj = oneCache.getName();
                    delHandler.sendMessage(msg);

                }

                @Override
                public void delProgress(long deleCacheSize, String oneCache) {
                    HashMap<String, Object> sizeMap = new HashMap<String, Object>();
                    sizeMap.put(CACHE_NAME, oneCache);
                    sizeMap.put(CACHE_SIZE, deleCacheSize);
                    Message msg = new Message();
                    msg.what = DEL_FILE;
                    msg.obj = sizeMap;
                    delHandler.sendMessage(msg);
                }

                @Override
                public void delError(String error) {
                    Message msg = new Message();
                    msg.what = DEL_ERROR;
                    msg.obj = error;
                    delHandler.sendMessage(msg);
                }
            }, list);
            new Thread(delFile).start();

        }

    }

    private Handler delHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case DEL_FILE:
                // The map from delProgress carries the entry name and the bytes just deleted.
                HashMap<String, Object> sizeNapmeMap = (HashMap<String, Object>) msg.obj;
                long delSize = (Long) sizeNapmeMap.get(CACHE_SIZE);
                String cacheName = (String) sizeNapmeMap.get(CACHE_NAME);
                // Capped per entry by getCacheSize, so the cleaned total grows and the remaining
                // total shrinks by the same amount.
                long cacheSize = getCacheSize(cacheName, delSize);
                cleanSize += cacheSize;
                inAll -= cacheSize;
                String allCacheSize = FileUtil.FormetFileSize(inAll);
                // Same two-character unit split as proHandler, e.g. "3.20MB" gives "3.20" and "MB
                // 缓存".
                String sizeStr = allCacheSize.substring(0,
                        allCacheSize.length() - 2);
                String unitStr = allCacheSize.substring(
                        allCacheSize.length() - 2, allCacheSize.length())
                        + " 缓存";
                // The qualified name is needed because the local long cacheSize hides the TextView
                // field.
                DelCacheActivity.this.cacheSize.setText(sizeStr);
                unitType.setText(unitStr);

                scanText.setText("共清理缓存  " + FileUtil.FormetFileSize(cleanSize));
                break;
            case DEL_SUCCESS:
                // A single delete ends here, so the baffle is hidden once the entry is reported as
                // done.
                baffleLay.setVisibility(View.GONE);
                String oneName = (String) msg.obj;
                CacheBean cache = null;
                for (int i = 0; i < list.size(); i++) {
                    cache = list.get(i);
                    if (oneName.equals(cache.getName())) {
                        adapter.remove(oneName);
                        break;
                    }
                }
                // Only the entry named "沟通" sends the "del_chat_cache_filter" broadcast after a
                // single delete.
                if(oneName.equals("沟通")){
                    Intent intent = new Intent("del_chat_cache_filter");
                    sendBroadcast(intent);
                }
                break;
            // Every entry finished by a full delete sends the broadcast, whatever its name. The
            // baffle is not hidden here; showFinish is the method in this class that hides it once
            // the list is empty.
            case DEL_SUCCESS_ALL:
                String name = (String) msg.obj;
                adapter.remove(name);
                Intent intent = new Intent("del_chat_cache_filter");
                sendBroadcast(intent);
                break;
            // Prefixes the worker's message, shows it as a long toast and lifts the baffle so the
            // screen is usable again.
            case DEL_ERROR:
                String error = "删除失败：" + (String)msg.obj;
                Toast.makeText(DelCacheActivity.this, error, Toast.LENGTH_LONG).show();
                baffleLay.setVisibility(View.GONE);
                break;
            // delHandler is given to DelCacheDialog; a what of 0 here carries the name to delete
            // and starts delFile.
            case 0:
                String cacheName0 = (String) msg.obj;
                delFile(cacheName0);
                break;
            default:
                break;
            }
        };
    };

    /**
     * @Title: showFinish
     * @Description: 判断List有没有被删完
     */
    public void showFinish() {
        // Once no entries remain, the delete button gives way to the finish button and the baffle
        // is removed.
        if (list.size() <= 0) {
            delBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.VISIBLE);
            baffleLay.setVisibility(View.GONE);
        }

    }

    private DelCacheDialog dialog;

    /**
     * @Description:清理弹出框
     * @param type
     *            缓存名称
     */
    public void showAvatarDialog(String type) {
        // The dialog gets delHandler and the name to delete, which come back as the what-0
        // message.
        this.dialog = new DelCacheDialog(this, R.style.Dialog, delHandler, type);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle); // 添加动画
        dialog.show();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = manager.getDefaultDisplay(); // 为获取屏幕宽、高
        // The width is set after show(), using the window attributes as they are then.
        android.view.WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        params.gravity = Gravity.BOTTOM;
        // Makes the bottom dialog span the full display width.
        params.width = d.getWidth(); // 宽度为屏幕宽度
        window.setAttributes(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same slide animation as the back and finish buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DelCacheActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        // Returns false for every key, reporting the event as not handled.
        return false;
    };
}
