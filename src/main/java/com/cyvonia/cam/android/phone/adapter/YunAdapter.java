/*
 * Adapter that fills a ListView with one cloud folder's files. Position 0 can hold a "parent
 * folder" row, and the other rows are FileBean entries. In EDIT mode a row opens a folder or a
 * detail screen, and its button opens, starts or stops a download. In CANCEL mode tapping a file
 * toggles it in a selection map, subject to size and count limits. Entering a folder pushes it and
 * the current scroll offset onto parallel stacks, clears the list and asks YunCallBack to load the
 * folder. The caller then hands the new contents to setList. getLastFolder pops the stacks, and
 * setList(list, true) restores the saved scroll. Download progress is merged from a shared map
 * keyed by file id, and batchOpe applies share, unshare or delete to the selection.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.activity.FileActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.DocDetailActivity;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.transfer.utils.DownFile;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Row binding reads shared fields (ITEM_TYPE, holder, rHolder, batch), so every getView call and
 * every listener must run on the UI thread.
 */
public class YunAdapter extends BaseAdapter {

  private Context mContext;
  private ListView mListView = null;
  private LayoutProportion lp = null;
  /**
   * status is 0 (EDIT) for browsing with download buttons or 1 (CANCEL) for checkbox selection;
   * setStatus switches it and rebinds all rows.
   */
  private final int EDIT = 0;
  private final int CANCEL = 1;
  private int status = EDIT;

  /**
   * Every add here is preceded by clear, so this holds zero or one name. When it holds one, row 0
   * is the return row and file rows map to fileList index position - 1.
   */
  private ArrayList<String> returnList = null;
  private ArrayList<FileBean> fileList = null;
  /**
   * Selected files keyed by FileBean id; a second selection of the same id replaces, never
   * duplicates.
   */
  private HashMap<String, FileBean> seleFiles = null;
  /**
   * Stack of folders entered, innermost last; getLastFolder pops it and reloads the new top.
   */
  private ArrayList<FileBean> filePath = null;
  /**
   * Scroll stacks pushed together with filePath on each folder entry and popped together in
   * moveToLastPosition; each pair is the first visible position and the top pixel offset of that
   * row.
   */
  private ArrayList<Integer> stopPos = null;
  private ArrayList<Integer> stopTop = null;

  /**
   * Written by getView and read by setView, so setView must run straight after getItemViewType has
   * stored the type for the same position.
   */
  private int ITEM_TYPE = 2;
  private final int ITEM_TYPE_RETURN = 0;
  private final int ITEM_TYPE_FILE = 1;

  /**
   * Updated only when scrolling comes to rest, so a folder opened mid-fling saves the last idle
   * offset.
   */
  private int stop_position;
  private int stop_top;

  /**
   * Holders of the most recently bound rows; setView takes both but uses only the one matching
   * ITEM_TYPE.
   */
  ReturnHolder rHolder = null;
  Holder holder = null;

  private LatelyFileDbHelper dbHelpter = null;

  /**
   * Live download state by file id, copied onto each row's bean during binding. fileDownloadStart
   * adds to whichever map is current, including one handed in by setDownloadingFiles.
   */
  private HashMap<String, FileBean> downloadingFiles = null;
  /**
   * Snapshot of the selection taken by batchOpe. batch holds 7 (share), 8 (unshare) or 9 (delete)
   * until the last row is bound, then drops back to 0.
   */
  private HashMap<String, FileBean> batchFiles = null;
  private final int BATCH_SHARE = 7;
  private final int BATCH_CANCEL_SHARE = 8;
  private final int BATCH_DELETE = 9;
  private int batch = 0;
  private int limitNum;
  /**
   * When false, the progress bar is hidden on every row, whatever the download state.
   */
  private boolean isShowPro = true;
  /**
   * Cap on how many files may be selected at once in CANCEL mode; compared with seleFiles.size()
   * before each new selection.
   */
  private int maxNum = -1;

  private YunCallBack yunCallBack = null;

  public void setMaxNum(int maxNum) {
    this.maxNum = maxNum;
  }

  public interface YunCallBack {
    public void onListenDownloadingFile(FileBean bean);

    public void onListenSeleFiles(HashMap<String, FileBean> seleFiles);

    public void onListenFolder(FileBean fileBean, boolean fromReturnBnt);

    public void onListenFilePath(ArrayList<FileBean> filePath);

    public void onListenDownloadingFiles(HashMap<String, FileBean> seleFiles);
  }

  public void setYunCallBack(YunCallBack yunCallBack) {
    this.yunCallBack = yunCallBack;
  }

  public void setIsNeedShwoProBar(boolean isShowPro) {
    this.isShowPro = isShowPro;
  }

  /**
   * Files whose getSize() exceeds this value cannot be selected; it is shown to the user through
   * FileUtil.FormetFileSize.
   */
  private long limitSize = 0;

  /**
   * Every collection is created here, so the rest of the class can rely on them being non-null
   * until a setter replaces them. listener() replaces any scroll listener already on mListView.
   */
  public YunAdapter(Context mContext, ListView mListView, long limitSize,
      int limitNum, int maxNum) {
    super();
    this.mContext = mContext;
    this.mListView = mListView;
    this.limitSize = limitSize;
    this.limitNum = limitNum;
    this.maxNum = maxNum;
    lp = CAMApp.getInstance().getProportion();
    seleFiles = new HashMap<String, FileBean>();
    downloadingFiles = new HashMap<String, FileBean>();
    filePath = new ArrayList<FileBean>();
    dbHelpter = CAMApp.getInstance().getLatelyFileDbHelper(
        CAMApp.getInstance().getTenant());
    returnList = new ArrayList<String>();
    stopPos = new ArrayList<Integer>();
    stopTop = new ArrayList<Integer>();
    fileList = new ArrayList<FileBean>();
    batchFiles = new HashMap<String, FileBean>();
    listener();
  }

  /**
   * When scrolling stops, records the first visible position and its child's top. For example, row
   * 12 first with its top at -30 px stores (12, -30), and setSelectionFromTop(12, -30) later
   * returns to the same pixel offset. An empty list stores top 0.
   */
  private void listener() {
    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          stop_position = mListView.getFirstVisiblePosition();
          View v = mListView.getChildAt(0);
          stop_top = (v == null) ? 0 : v.getTop();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }

    });
  }

  /**
   * Two view types so recycled views never cross between the return row and file rows; the type
   * values 0 and 1 must stay below this count.
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * A subfolder with 5 files gives 6 rows: the return row plus 5 file rows.
   */
  @Override
  public int getCount() {
    return fileList.size() + returnList.size();
  }

  /**
   * Rows are not exposed as items; callers read beans through getList().
   */
  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0 && returnList.size() != 0) {
      return ITEM_TYPE_RETURN;
    } else {
      return ITEM_TYPE_FILE;
    }
  }

  /**
   * A new view is inflated and sized from LayoutProportion once, and recycled views reuse the
   * holder stored in their tag. With more_item_profileH = 100 the return row is 80 high with a
   * 40x40 icon, and a file row is 85 high with a 52x52 icon. With layoutW = 1000 the button area
   * is 200 wide and the button 160x106.
   */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    ITEM_TYPE = getItemViewType(position);
    if (convertView == null) {
      switch (ITEM_TYPE) {
      case ITEM_TYPE_RETURN:
        convertView = View.inflate(mContext,
            R.layout.item_superior_folder, null);
        rHolder = new ReturnHolder();
        rHolder.layout = (RelativeLayout) convertView
            .findViewById(R.id.superior_folder_layout);
        rHolder.icon = (ImageView) convertView
            .findViewById(R.id.superior_folder_icon);
        rHolder.name = (TextView) convertView
            .findViewById(R.id.superior_folder);
        convertView.setTag(rHolder);

        rHolder.layout.getLayoutParams().height = (int) (lp.more_item_profileH * 0.8);
        rHolder.icon.getLayoutParams().height = (int) (lp.more_item_profileH
            * 0.8 * 0.5);
        rHolder.icon.getLayoutParams().width = (int) (lp.more_item_profileH
            * 0.8 * 0.5);

        break;
      case ITEM_TYPE_FILE:
        convertView = View.inflate(mContext,
            R.layout.list_item_yunfile, null);
        holder = new Holder();
        holder.icon = (ImageView) convertView
            .findViewById(R.id.item_yun_icon);
        holder.name = (TextView) convertView
            .findViewById(R.id.item_yun_name);
        holder.size = (TextView) convertView
            .findViewById(R.id.item_yun_size);
        holder.date = (TextView) convertView
            .findViewById(R.id.item_yun_date);
        holder.shared = (TextView) convertView
            .findViewById(R.id.item_yun_shared);
        holder.select = (ImageView) convertView
            .findViewById(R.id.item_yun_select);
        holder.pb = (ProgressBar) convertView
            .findViewById(R.id.item_yun_pb);
        holder.loading = (Button) convertView
            .findViewById(R.id.item_yun_loading);
        holder.loadLayout = (RelativeLayout) convertView
            .findViewById(R.id.item_yun_loading_layout);
        holder.layout = (RelativeLayout) convertView
            .findViewById(R.id.item_yun_layout);
        convertView.setTag(holder);

        holder.layout.getLayoutParams().height = (int) (lp.more_item_profileH * 0.85);
        holder.loadLayout.getLayoutParams().width = (int) (lp.layoutW * 0.2);
        holder.icon.getLayoutParams().height = (int) (lp.more_item_profileH
            * 0.8 * 0.65);
        holder.icon.getLayoutParams().width = (int) (lp.more_item_profileH
            * 0.8 * 0.65);
        holder.loading.getLayoutParams().height = (int) (lp.layoutW * 0.2 * 0.8 * 2 / 3);
        holder.loading.getLayoutParams().width = (int) (lp.layoutW * 0.2 * 0.8);

        break;
      default:
        break;
      }
    } else {
      switch (ITEM_TYPE) {
      case ITEM_TYPE_RETURN:
        rHolder = (ReturnHolder) convertView.getTag();
        break;
      case ITEM_TYPE_FILE:
        holder = (Holder) convertView.getTag();
        break;
      default:
        break;
      }
    }

    // Passes both cached holders; setView picks the right one from ITEM_TYPE.
    setView(position, holder, rHolder);

    return convertView;
  }

  /**
   * Binds one row from the current fileList and attaches click listeners that capture only
   * position. The listeners look up the bean again at click time, so they act on whatever sits at
   * that index when tapped.
   */
  private void setView(final int position, final Holder holder, ReturnHolder rHolder) {
    switch (ITEM_TYPE) {
    case ITEM_TYPE_RETURN:

      // Only reached at position 0, so this reads the single stored folder name.
      if (returnList.get(position) != null) {
        rHolder.name.setText(returnList.get(position));
      }
      rHolder.layout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The click acts only if the tapped layout's parent carries a ReturnHolder tag.
          if (((View) v.getParent()).getTag() instanceof ReturnHolder) {
            getLastFolder();
          }
        }
      });
      break;

    case ITEM_TYPE_FILE:
      FileBean fileBean = null;
      // Without a return row, positions past the list end bind an empty FileBean. With a return
      // row, position 1 maps to fileList[0].
      if (returnList.size() == 0) {
        if (position < fileList.size()) {
          fileBean = fileList.get(position);
        } else {
          fileBean = new FileBean();
        }
      } else {
        fileBean = fileList.get(position - 1);
      }

      // Copies status and progress from the tracked download bean onto the list's bean, so the
      // change persists in fileList, not just on screen.
      if (downloadingFiles != null
          && !StringUtil.isEmpty(fileBean.getId())) {
        FileBean bean_i = downloadingFiles.get(fileBean.getId());
        if (bean_i != null) {
          fileBean.setStatus(bean_i.getStatus());
          fileBean.setProgress(bean_i.getProgress());
        }
      }

      // Sets the checkbox image in both modes; only CANCEL mode shows it for files.
      if (seleFiles != null) {
        FileBean curFile = (FileBean) seleFiles.get(fileBean.getId());
        if (curFile != null) {
          holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
        } else {
          holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
        }
      }
      // The batch share state is written into each matching bean as it is bound. batch resets when
      // the final row is bound: position 9 for 10 files without a return row, or position 10 with
      // one.
      if (batch != 0 && batchFiles != null
          && !StringUtil.isEmpty(fileBean.getId())) {
        FileBean curFile = (FileBean) batchFiles.get(fileBean.getId());
        if (curFile != null) {
          switch (batch) {
          case BATCH_SHARE:
            fileBean.setShared(true);
            break;
          case BATCH_CANCEL_SHARE:
            fileBean.setShared(false);
            break;
          default:
            break;
          }
        }
        if ((returnList.size() == 0 && position == fileList.size() - 1)
            || (returnList.size() == 1 && position == fileList.size())) {
          batch = 0;
        }
      }

      // File icons come from the name's suffix via FileUtil.getFileSuffixResId.
      if (fileBean.isDirectory()) {
        holder.icon.setBackgroundResource(R.drawable.file_folder);
      } else {
        holder.icon.setBackgroundResource(FileUtil.getFileSuffixResId(fileBean
            .getName()));
      }

      if (!StringUtil.isEmpty(fileBean.getName())) {
        holder.name.setText(fileBean.getName());
      } else {
        holder.name.setText("");
      }

      if (fileBean.isShared()) {
        holder.shared.setVisibility(View.VISIBLE);
      } else {
        holder.shared.setVisibility(View.GONE);
      }

      // 编辑
      if (status == EDIT) {
        holder.select.setVisibility(View.GONE);
        if (fileBean.isDirectory()) {
          holder.date.setVisibility(View.VISIBLE);
          holder.date
              .setText(FileUtil.transferLongToDate(fileBean.getDate()));
          holder.loadLayout.setVisibility(View.GONE);
          holder.size.setVisibility(View.GONE);
          holder.pb.setVisibility(View.GONE);
        } else {
          holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
          holder.size.setVisibility(View.VISIBLE);
          holder.loading.setVisibility(View.VISIBLE);
          holder.date
              .setText(FileUtil.transferLongToDate(fileBean.getDate()));
          holder.loadLayout.setVisibility(View.VISIBLE);

          // Dispatches on the bean's status. 4 opens the local copy. 5, 8 or 9 switch it to 12,
          // mark it recent and register the download. 12 switches it to 8 and stops the running
          // DownFile. Any other status does nothing. The row is rebound afterwards in every case.
          holder.loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The button's third ancestor must be the row carrying the Holder tag; otherwise
              // only the rebind happens.
              if (((View) v.getParent().getParent().getParent()).getTag() instanceof Holder) {
                FileBean fileBean = null;
                if (returnList.size() == 0) {
                  fileBean = fileList.get(position);
                } else {
                  fileBean = fileList.get(position - 1);
                }
                switch (fileBean.getStatus()) {
                case 4:
                  openFile(fileBean);
                  break;
                case 5:
                  fileBean.setStatus(12);
                  fileBean.setRecent(true);
                  fileDownloadStart(fileBean);
                  break;
                case 8:
                  fileBean.setStatus(12);
                  fileBean.setRecent(true);
                  fileDownloadStart(fileBean);
                  break;
                case 9:
                  fileBean.setStatus(12);
                  fileBean.setRecent(true);
                  fileDownloadStart(fileBean);
                  break;
                case 12:
                  fileBean.setStatus(8);
                  fileBean.setRecent(true);
                  fileDownloadCancel(fileBean);
                  break;
                default:
                  break;
                }
              }
              notifyDataSetChanged();
            }
          });
        }
      } else if (status == CANCEL) {
        holder.loading.setVisibility(View.GONE);
        FileBean curFile = (FileBean) seleFiles.get(fileBean.getId());
        if (curFile != null) {
          holder.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
        } else {
          holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
        }
        if (fileBean.isDirectory()) {
          holder.size.setVisibility(View.GONE);
          holder.date.setVisibility(View.VISIBLE);
          holder.date
              .setText(FileUtil.transferLongToDate(fileBean.getDate()));
          holder.pb.setVisibility(View.GONE);
          holder.loadLayout.setVisibility(View.GONE);
          holder.select.setVisibility(View.GONE);
        } else {
          holder.size.setVisibility(View.VISIBLE);
          holder.size.setText(FileUtil.FormetFileSize(fileBean.getSize()));
          holder.loadLayout.setVisibility(View.VISIBLE);
          holder.select.setVisibility(View.VISIBLE);
        }
        holder.date.setText(FileUtil.transferLongToDate(fileBean.getDate()));
      }

      // Sets the button label from the operation type derived from status: 11 "view", 14
      // "download", 13 "pause" with the progress bar shown, 12 "continue" with the bar hidden. Any
      // other value leaves these views as the recycled row last had them.
      switch (FileUtil.getFileOpeType(fileBean.getStatus())) {
      case 11:
        holder.loading.setText("查看");
        holder.date.setVisibility(View.VISIBLE);
        holder.pb.setVisibility(View.GONE);
        break;
      case 14:
        holder.loading.setText("下载");
        holder.date.setVisibility(View.VISIBLE);
        holder.pb.setVisibility(View.GONE);
        break;
      case 13:
        holder.loading.setText("暂停");
        holder.date.setVisibility(View.GONE);
        holder.shared.setVisibility(View.GONE);
        holder.pb.setVisibility(View.VISIBLE);
        holder.pb.setProgress(fileBean.getProgress());
        holder.shared.setVisibility(View.GONE);
        break;
      case 12:
        holder.loading.setText("继续");
        holder.date.setVisibility(View.GONE);
        holder.shared.setVisibility(View.GONE);
        holder.pb.setVisibility(View.GONE);
        holder.pb.setProgress(fileBean.getProgress());
        break;
      default:
        break;
      }

      // Applied after the switch so it overrides the bar shown for type 13.
      if (!isShowPro) {
        holder.pb.setVisibility(View.GONE);
      }

      // Row tap. In either mode a folder is entered. In EDIT mode a file opens DocDetailActivity
      // unless its status is 4. In CANCEL mode a file toggles its selection.
      holder.layout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The layout's parent must be the row holding a Holder tag, otherwise the tap is
          // ignored.
          if (!(((View) v.getParent()).getTag() instanceof Holder)) {
            return;
          }
          FileBean fileBean = null;
          if (returnList.size() == 0) {
            fileBean = fileList.get(position);
          } else {
            fileBean = fileList.get(position - 1);
          }

          // Entering a folder pushes it and the current scroll offset, and shows its name on the
          // return row. Only with a callback set is the list cleared and the folder requested.
          // Without one, the stacks still grow but the rows stay unchanged.
          if (status == EDIT) {
            if (fileBean.isDirectory()) {
              filePath.add(fileBean);
              returnList.clear();
              returnList.add(fileBean.getName());
              stopPos.add(stop_position);
              stopTop.add(stop_top);
              if (yunCallBack != null) {
                fileList.clear();
                notifyDataSetChanged();
                yunCallBack.onListenFilePath(filePath);
                yunCallBack.onListenFolder(fileBean, false);
              }
            } else {
              // Status 4 files are opened from the row button instead of the detail screen.
              if (fileBean.getStatus() != 4) {
                Intent intent = new Intent(mContext,
                    DocDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "yunFile");
                // DocDetailActivity receives the bean as a Serializable under "extra_file_bean",
                // with "activity" set to "yunFile".
                bundle.putSerializable("extra_file_bean", fileBean);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
              }
            }
          } else if (status == CANCEL) {
            if (fileBean.isDirectory()) {
              filePath.add(fileBean);
              returnList.clear();
              returnList.add(fileBean.getName());
              stopPos.add(stop_position);
              stopTop.add(stop_top);
              if (yunCallBack != null) {
                fileList.clear();
                notifyDataSetChanged();
                yunCallBack.onListenFilePath(filePath);
                yunCallBack.onListenFolder(fileBean, false);
              }
            } else {
              // Checks run in order. Deselecting comes first, so a full selection can always
              // shrink. Then the size limit, the small-file check and the count cap refuse with a
              // message; the cap message appears only when the context is a FileActivity. The
              // callback is sent the whole map even when the tap was refused.
              FileBean curFile = (FileBean) seleFiles.get(fileBean.getId());
              if (curFile != null) {
                holder.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
                seleFiles.remove(fileBean.getId());
              } else if (fileBean.getSize() > limitSize) {
                T.showLong(
                    mContext,
                    "文件“" + fileBean.getName() + "”大小超过"
                        + FileUtil.FormetFileSize(limitSize));
              } else if (FileUtil.isSmaller(fileBean.getSize())) {
                T.showLong(mContext, "文件“" + fileBean.getName()
                    + "”为空文件");
              } else if (seleFiles.size() >= maxNum) {
                if (mContext instanceof FileActivity) {
                  T.showShort(CAMApp.getInstance(),
                      ((FileActivity) mContext).getLimitMsg());
                }
              } else {
                holder.select
                    .setBackgroundResource(R.drawable.list_checkbox_a_small);
                seleFiles.put(fileBean.getId(), fileBean);
              }
              if (yunCallBack != null) {
                yunCallBack.onListenSeleFiles(seleFiles);
              }
            }
          }
        }
      });
      break;
    default:
      break;
    }
  }

  /**
   * The selection is kept across mode changes; only the rendering changes.
   */
  public void setStatus(int status) {
    this.status = status;
    notifyDataSetChanged();
  }

  /**
   * Restores the scroll pair pushed when the folder was entered, then pops it. The 100 ms delay
   * lets the ListView lay out the data just set by notifyDataSetChanged. The stacks must not be
   * empty, or get(size - 1) throws. The Handler binds to the calling thread's Looper, so this must
   * be called from the UI thread.
   */
  private void moveToLastPosition() {
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1),
            stopTop.get(stopTop.size() - 1));
        stopPos.remove(stopPos.size() - 1);
        stopTop.remove(stopTop.size() - 1);
      }
    }, 100);
  }

  /**
   * Pops the current folder. If a parent remains, its name goes on the return row and it is
   * reloaded. At the top level a fresh FileBean with only the id set here is sent instead.
   * fromReturnBnt is true here, unlike folder entry. With an empty path nothing happens.
   */
  public void getLastFolder() {
    if (filePath != null && filePath.size() > 0) {
      FileBean fileBean = new FileBean();
      fileBean.setId("00000000000000000000000000000000");
      filePath.remove(filePath.size() - 1);
      returnList.clear();
      if (filePath.size() > 0) {
        returnList.add(filePath.get(filePath.size() - 1).getName());
        fileBean = filePath.get(filePath.size() - 1);
      }
      if (yunCallBack != null) {
        fileList.clear();
        notifyDataSetChanged();
        yunCallBack.onListenFilePath(filePath);
        yunCallBack.onListenFolder(fileBean, true);
      }
    }
  }

  /**
   * The list is held by reference, so row edits and batch deletes change the caller's list. With
   * saveStatus true the last saved scroll pair is restored, which requires an earlier folder entry
   * to have pushed one. A null list is ignored.
   */
  public void setList(ArrayList<FileBean> fileList, boolean saveStatus) {
    if (fileList == null) {
      return;
    }
    this.fileList = null;
    this.fileList = fileList;
    notifyDataSetChanged();
    if (saveStatus) {
      moveToLastPosition();
    }
  }

  /**
   * Returns the live list the rows are bound from, not a copy.
   */
  public ArrayList<FileBean> getList() {
    return fileList;
  }

  /**
   * Replaces the map wholesale; later download starts are recorded into the map passed here. Null
   * is ignored.
   */
  public void setDownloadingFiles(HashMap<String, FileBean> downloadingFiles) {
    if (downloadingFiles == null) {
      return;
    }
    this.downloadingFiles = downloadingFiles;
    notifyDataSetChanged();
  }

  /**
   * Same as setList(list, false): no scroll restore.
   */
  public void setList(ArrayList<FileBean> fileList) {
    if (fileList == null) {
      return;
    }
    this.fileList = fileList;
    notifyDataSetChanged();
  }

  /**
   * Copies every selected bean into batchFiles and clears the selection. For 9 (delete), each
   * selected bean's first equal entry is removed from fileList right away. Share flags for 7 and 8
   * are applied lazily while rows are rebound.
   */
  public void batchOpe(int ope) {
    batch = ope;
    if (batchFiles != null) {
      batchFiles.clear();
    }
    if (seleFiles != null) {
      Iterator<Map.Entry<String, FileBean>> iter = seleFiles.entrySet()
          .iterator();
      while (iter.hasNext()) {
        Map.Entry<String, FileBean> entry = iter.next();
        String id = entry.getKey();
        if (!StringUtil.isEmpty(id)) {
          FileBean curFile = (FileBean) seleFiles.get(id);
          if (curFile != null) {
            batchFiles.put(id, curFile);
            if (ope == BATCH_DELETE) {
              // Equality here is FileBean.equals, and the loop breaks after one removal per
              // selected bean.
              for (int i = 0; i < fileList.size(); i++) {
                FileBean fb = fileList.get(i);
                if (fb != null) {
                  if (fb.equals(curFile)) {
                    fileList.remove(fb);
                    break;
                  }
                }
              }
            }
          }
        }
      }
      seleFiles.clear();
      notifyDataSetChanged();
    }

  }

  /**
   * Records the bean under its id and reports the map, then the bean, to the callback. This method
   * itself only records the bean and notifies the callback. A bean without an id is ignored.
   */
  private void fileDownloadStart(FileBean fileBean) {
    if (fileBean != null && !StringUtil.isEmpty(fileBean.getId())
        && downloadingFiles != null) {
      downloadingFiles.put(fileBean.getId(), fileBean);
      if (yunCallBack != null) {
        yunCallBack.onListenDownloadingFiles(downloadingFiles);
        yunCallBack.onListenDownloadingFile(fileBean);
      }
    }
  }

  /**
   * Stops the running DownFile found by the bean's runnable id, if one exists. The bean stays in
   * downloadingFiles, so later binds show the status set by the caller.
   */
  private void fileDownloadCancel(FileBean fileBean) {
    if (fileBean != null && !StringUtil.isEmpty(fileBean.getRunnableId())) {
      DownFile downFile = CAMApp.getInstance()
          .getDownFileRunnableControlInst()
          .getDownFile(fileBean.getRunnableId());
      if (downFile != null) {
        downFile.stop();
      }
    }
  }

  /**
   * Opens the file by name from the cloud download directory, so the local file must carry the
   * same name as the bean.
   */
  private void openFile(FileBean fileBean) {
    OpenFileUtil.openFile(mContext, FileUtils.getCloudPathDir(),
        fileBean.getName());
  }

  /**
   * View references for a file row, stored in the row's tag and reused when the row is recycled.
   */
  class Holder {
    TextView name;
    TextView date;
    TextView shared;
    TextView size;
    ImageView select;
    Button loading;
    ImageView icon;
    ProgressBar pb;
    RelativeLayout layout;
    RelativeLayout loadLayout;
  }

  /**
   * View references for the return row, stored in its tag.
   */
  class ReturnHolder {
    TextView name;
    ImageView icon;
    RelativeLayout layout;
  }
}
