/*
 * A ListView adapter that browses local storage, starting at the SD card root, and lets the user
 * pick files. filePath is a stack of directories whose last entry is the current folder. Each
 * folder's children are listed on a background thread into fileList and applied on the main thread
 * through loadFileList. A single "return" row at position 0 (returnList) pops the stack and
 * restores the scroll offset saved in stopPos/stopTop when that folder was entered. In CANCEL
 * status, file clicks toggle entries in seleFiles and report them through LocalCallBack; in EDIT
 * status they open the file.
 */
package com.cyvonia.cam.android.phone.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.FileUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.OpenFileUtil;
import com.cyvonia.cam.android.phone.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LocalDocAdapter extends BaseAdapter {

	/**
	 * The two status values. status starts at 0, which is EDIT, so checkboxes stay hidden and file
	 * clicks open files until setStatus(CANCEL) is called.
	 */
	private final int EDIT = 0;
	private final int CANCEL = 1;
	private int status = 0;
	private View loadingView = null;
	private LocalCallBack localCallBack = null;

	/**
	 * Bound to the main looper, so background listing results are applied to fileList and the
	 * adapter on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Incremented by each load request; a finished load is applied only if its version is still
	 * the latest.
	 */
	private int loadVersion = 0;

	/**
	 * Empty at the root, otherwise holds one entry, the current folder's name. Its size (0 or 1)
	 * is the offset between list positions and fileList indices.
	 */
	private ArrayList<String> returnList = null;
	private ArrayList<File> fileList = null;
	private ArrayList<File> filePath = null;
	/**
	 * Keyed by file path, so clicking an already selected file removes it rather than adding it
	 * twice.
	 */
	private HashMap<String, File> seleFiles = null;
	private LayoutProportion lp = null;
	private Context mContext = null;
	private ListView mListView = null;
	private HashMap<String, Integer> iconMap = null;
	/**
	 * Parallel stacks of the first visible position and its pixel offset, pushed when a folder is
	 * entered and popped when returning from it.
	 */
	private ArrayList<Integer> stopPos = null;
	private ArrayList<Integer> stopTop = null;
	/**
	 * Updated only when scrolling goes idle; these are the values pushed onto stopPos/stopTop.
	 */
	private int stop_position;
	private int stop_top;
	File file;
	/**
	 * Shared between getView and setView: getView sets it for the current position, and setView
	 * switches on it, so it must be set before setView runs.
	 */
	private int ITEM_TYPE = 2;
	private final int ITEM_TYPE_RETURN = 0;
	private final int ITEM_TYPE_FILE = 1;
	/**
	 * Hold the holder most recently bound or created; setView uses only the one that matches
	 * ITEM_TYPE.
	 */
	ReturnHolder rHolder = null;
	Holder holder = null;

	public interface LocalCallBack {
		public void onListefilePath(ArrayList<File> filePath);

		public void onListenseleFiles(HashMap<String, File> afileList, int pos);
	}

	private String rootPath = "/";

	/**
	 * Without an SD card, filePath stays empty, file stays null, no scroll listener is attached
	 * and nothing is loaded, so getCount returns 0.
	 */
	public LocalDocAdapter(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
		lp = CAMApp.getInstance().getProportion();
		iconMap = FileUtil.getFileIconMap();

		initLoadingView();
		returnList = new ArrayList<String>();
		if (FileUtil.isSdAvailable()) {
			rootPath = FileUtil.getSdPath();
			file = new File(rootPath);
			fileList = new ArrayList<File>();
			filePath = new ArrayList<File>();
			filePath.add(file);
			seleFiles = new HashMap<String, File>();
			stopPos = new ArrayList<Integer>();
			stopTop = new ArrayList<Integer>();
			listener();
			loadFileList(file, null);
		} else {
			fileList = new ArrayList<File>();
			filePath = new ArrayList<File>();
			seleFiles = new HashMap<String, File>();
			stopPos = new ArrayList<Integer>();
			stopTop = new ArrayList<Integer>();
			hideLoading();
			T.show(mContext,
					"\u6ca1\u6709\u68c0\u6d4b\u5230\u5b58\u50a8\u5361", 1);

		}
	}

	public void setLocalCallBack(LocalCallBack callBack) {
		this.localCallBack = callBack;
	}

	@Override
	public int getCount() {
		// The return row adds one to the count, e.g. 5 children inside a subfolder give 6 rows.
		return fileList.size() + returnList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the return row, and only when returnList is non-empty.
		if (position == 0 && returnList.size() != 0) {
			return ITEM_TYPE_RETURN;
		} else {
			return ITEM_TYPE_FILE;
		}
	}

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

				ViewGroup.LayoutParams richTextViewParams = rHolder.layout
						.getLayoutParams();
				// Sizes scale from more_item_profileH; for a value of 100, the row is 80 px tall
				// and the return icon is 40 × 40.
				richTextViewParams.height = (int) (lp.more_item_profileH * 0.8);

				ViewGroup.LayoutParams imageViewParams = rHolder.icon.getLayoutParams();
				imageViewParams.height = (int) (lp.more_item_profileH * 0.8 * 0.5);
				imageViewParams.width = (int) (lp.more_item_profileH * 0.8 * 0.5);
				break;

			case ITEM_TYPE_FILE:
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.item_localdoc,
						null);

				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_local_file_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_local_file_name);
				holder.size = (TextView) convertView
						.findViewById(R.id.item_local_file_size);
				holder.date = (TextView) convertView
						.findViewById(R.id.item_local_file_date);
				holder.selectLayout = (RelativeLayout) convertView
						.findViewById(R.id.item_local_file_select_layout);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.item_local_layout);
				holder.select = (ImageView) convertView
						.findViewById(R.id.item_local_file_select);
				convertView.setTag(holder);

				ViewGroup.LayoutParams richTextViewParams1 = holder.layout
						.getLayoutParams();
				richTextViewParams1.height = (int) (lp.more_item_profileH * 0.8);

				ViewGroup.LayoutParams selectLayoutParams = holder.selectLayout
						.getLayoutParams();
				selectLayoutParams.width = (int) (lp.layoutW * 0.2);

				ViewGroup.LayoutParams richTextViewParams2 = holder.icon
						.getLayoutParams();
				// For more_item_profileH of 100, the file icon is 48 × 48 px; the checkbox area is
				// a fifth of layoutW.
				richTextViewParams2.height = (int) (lp.more_item_profileH * 0.8 * 0.6);
				richTextViewParams2.width = (int) (lp.more_item_profileH * 0.8 * 0.6);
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

		// Binds the row through whichever holder matches ITEM_TYPE, whether it was just created or
		// taken from the recycled view's tag.
		setView(position, holder, rHolder);

		return convertView;
	}

	class Holder {
		ImageView icon = null;
		TextView name = null;
		TextView size = null;
		TextView date = null;
		ImageView select = null;
		RelativeLayout layout = null;
		RelativeLayout selectLayout = null;
	}

	class ReturnHolder {
		ImageView icon = null;
		TextView name = null;
		RelativeLayout layout = null;
	}

	/**
	 * Returns the list index of the last row only when the clicked position is that row, otherwise
	 * -1. With no return row and 4 files, position 3 gives 3. With a return row and 4 files,
	 * position 4 gives 4.
	 */
	private int getScrollPos(int position) {
		int pos = -1;
		if (returnList.size() == 0) {
			if (position == fileList.size() - 1) {
				pos = position;
				return pos;
			}
		} else {
			if (returnList.size() == 1) {
				if (position == fileList.size()) {
					pos = fileList.size();
					return pos;
				}
			}
		}
		return pos;
	}

	public void setSelection(int scrollPos) {
		CAMLog.e("scrollPos", "fileList=" + fileList.size());
		CAMLog.e("scrollPos", "scrollPos=" + scrollPos);
		// -1 from getScrollPos means no scrolling.
		if (scrollPos != -1) {
			mListView.setSelection(scrollPos);
		}
	}

	/**
	 * Runs on the loader thread. For a DCIM/Camera folder it first asks MediaStore and uses that
	 * list when it is non-empty; otherwise it falls back to listFiles. A null path or an
	 * unlistable folder yields an empty list.
	 */
	ArrayList<File> getFileList(File path) {
		ArrayList<File> mFileList = new ArrayList<File>();
		if (path != null) {
			boolean isCameraFile = isCameraDirectory(path);
			if (isCameraFile) {
				ArrayList<File> cameraFileList = getCameraFileList(path);
				if (cameraFileList != null && cameraFileList.size() > 0) {
					return cameraFileList;
				}
			}
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file == null) {
						continue;
					}
					// Unreadable entries are skipped except in the camera folder, where they are
					// kept.
					if (!isCameraFile && !file.canRead()) {
						continue;
					}
					mFileList.add(file);
				}
				if (isCameraFile) {
					// camera folder: newest first, then by name
					final HashMap<String, Long> modifiedMap = new HashMap<String, Long>();
					for (int i = 0; i < mFileList.size(); i++) {
						File file = mFileList.get(i);
						if (file != null) {
							modifiedMap.put(file.getPath(), file.lastModified());
						}
					}
					Collections.sort(mFileList, new Comparator<File>() {
						@Override
						public int compare(File lhs, File rhs) {
							if (lhs != null && rhs != null) {
								Long lm = modifiedMap.get(lhs.getPath());
								Long rm = modifiedMap.get(rhs.getPath());
								if (lm == null) {
									lm = 0L;
								}
								if (rm == null) {
									rm = 0L;
								}
								// A positive gap means the right file is newer, so the left one
								// sorts after it. For example, lm=100 and rm=200 returns 1, giving
								// newest first. Equal times fall back to a case-insensitive name
								// order.
								long lastModifiedGap = rm - lm;
								if (lastModifiedGap > 0) {
									return 1;
								} else if (lastModifiedGap < 0) {
									return -1;
								}
								return lhs.getName().compareToIgnoreCase(
										rhs.getName());
							} else {
								return lhs == null ? -1 : 1;
							}
						}
					});
				} else {
					FileUtil.sortFile(mFileList);
				}
			}
		}
		return mFileList;
	}

	/**
	 * Queries MediaStore for entries whose path starts with the folder, newest first. Because LIKE
	 * also matches files in subfolders, only direct children are kept. Any failure returns an
	 * empty list, which makes getFileList fall back to listFiles.
	 */
	private ArrayList<File> getCameraFileList(File path) {
		ArrayList<File> cameraFileList = new ArrayList<File>();
		Cursor cursor = null;
		try {
			String dir = path.getAbsolutePath();
			// The trailing separator keeps the prefix "/x/Camera/" from also matching a sibling
			// such as "/x/Camera2/...".
			if (!dir.endsWith(File.separator)) {
				dir += File.separator;
			}
			String selection = MediaStore.MediaColumns.DATA + " LIKE ?";
			String[] selectionArgs = { dir + "%" };
			String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
			ContentResolver cr = mContext.getContentResolver();
			String[] projection = { MediaStore.MediaColumns.DATA };
			cursor = cr.query(MediaStore.Files.getContentUri("external"),
					projection, selection, selectionArgs, sortOrder);
			if (cursor != null) {
				int dataColumn = cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA);
				while (cursor.moveToNext()) {
					String imagePath = cursor.getString(dataColumn);
					if (!StringUtil.isEmpty(imagePath)) {
						File image = new File(imagePath);
						File parentFile = image.getParentFile();
						if (parentFile != null && parentFile.equals(path)) {
							cameraFileList.add(image);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Dropping the partial results makes the caller fall back instead of showing a
			// half-read folder.
			cameraFileList.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cameraFileList;
	}

	/**
	 * The match is case-insensitive and ignores backslash versus slash.
	 * "/storage/emulated/0/DCIM/Camera" matches, but its subfolders do not.
	 */
	private boolean isCameraDirectory(File path) {
		if (path == null) {
			return false;
		}
		String pathString = path.getAbsolutePath();
		if (pathString == null) {
			return false;
		}
		pathString = pathString.replace('\\', '/').toLowerCase();
		return pathString.endsWith("/dcim/camera");
	}

	/**
	 * The loading view is looked up in the ListView's parent. If the list has no parent View yet,
	 * loadingView stays null and showLoading/hideLoading do nothing.
	 */
	private void initLoadingView() {
		if (mListView == null) {
			return;
		}
		View parentView = mListView.getParent() instanceof View ? (View) mListView
				.getParent() : null;
		if (parentView == null) {
			return;
		}
		loadingView = parentView.findViewById(R.id.local_file_loading);
		ProgressBar loadingBar = (ProgressBar) parentView
				.findViewById(R.id.local_file_loading_progress);
		Helper.setProgressFor6(loadingBar);
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	// loads in the background; stale results (newer request or other folder) are dropped
	private void loadFileList(final File path, final Runnable callback) {
		// Taken on the calling (main) thread before the worker starts, so a later request always
		// gets a higher number.
		final int requestVersion = ++loadVersion;
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<File> mFileList = getFileList(path);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer load has started since this one, so this result is stale.
						if (requestVersion != loadVersion) {
							return;
						}
						if (filePath == null || filePath.size() == 0) {
							return;
						}
						File currentPath = filePath.get(filePath.size() - 1);
						// The user has moved to another folder since the request, so the result is
						// dropped.
						if (currentPath == null || !currentPath.equals(path)) {
							return;
						}
						// fileList is replaced only here on the main thread, which keeps getView
						// from seeing a list that is still being changed.
						fileList = mFileList;
						hideLoading();
						notifyDataSetChanged();
						// Runs after notifyDataSetChanged, so the list already has the new rows
						// when the callback restores the scroll position.
						if (callback != null) {
							callback.run();
						}
					}
				});
			}
		}).start();
	}

	private void listener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					stop_position = mListView.getFirstVisiblePosition();
					View v = mListView.getChildAt(0);
					// The child is null when the list is empty; the offset is then 0.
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
	 * Posted with zero delay so it runs after the layout triggered by the reload. It consumes the
	 * entry pushed when the folder being left was entered.
	 */
	private void moveToLastPosition() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1),
						stopTop.get(stopTop.size() - 1));
				stopPos.remove(stopPos.size() - 1);
				stopTop.remove(stopTop.size() - 1);
			}
		}, 0);
	}

	/**
	 * Pops the current folder. If more than the root remains, the new top is loaded with its name
	 * in the return row; otherwise the root (this.file) is loaded with no return row. The list is
	 * cleared first, so it shows empty while loading.
	 */
	public void getLastFolder() {
		if (filePath != null && filePath.size() > 0) {
			filePath.remove(filePath.size() - 1);
			if (localCallBack != null) {
				localCallBack.onListefilePath(filePath);
			}
			returnList.clear();
			File file = null;
			// For a stack of [root, A, B], popping gives [root, A]: size 2 is greater than 1, so
			// the return row shows "A" and A loads. For [root, A], popping gives [root] and the
			// root loads.
			if (filePath.size() > 1) {
				file = filePath.get(filePath.size() - 1);
				returnList.add(file.getName());
			} else {
				file = this.file;
			}
			fileList.clear();
			notifyDataSetChanged();
			loadFileList(file, new Runnable() {
				@Override
				public void run() {
					moveToLastPosition();
				}
			});
		}
	}

	/**
	 * The redraw is needed because checkbox images are set only while binding.
	 */
	public void clearSeleFiles() {
		seleFiles.clear();
		notifyDataSetChanged();
	}

	public void setStatus(int statu) {
		this.status = statu;
		notifyDataSetChanged();
	}

	/**
	 * Matches the two row types, return and file.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private void setView(final int position, final Holder holder,
			ReturnHolder rHolder1) {

		File files;
		switch (ITEM_TYPE) {
		case ITEM_TYPE_RETURN:
			if (returnList.get(position) != null) {
				rHolder1.name.setText(returnList.get(position));
			}
			rHolder1.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts only when the clicked layout's parent view is tagged with a
					// ReturnHolder.
					if (((View) v.getParent()).getTag() instanceof ReturnHolder) {
						getLastFolder();
					}
				}
			});
			break;

		case ITEM_TYPE_FILE:

			// Subtracts the return row's offset to map the list position onto a fileList index.
			if (returnList.size() == 0) {
				files = fileList.get(position);
			} else {
				files = fileList.get(position - 1);
			}
			if (!StringUtil.isEmpty(files.getName())) {
				holder.name.setText(files.getName());
			}

			holder.date.setText(FileUtil.transferLongToDate(files
					.lastModified()));

			if (files.isDirectory()) {
				holder.icon.setBackgroundResource(R.drawable.file_folder);
				holder.size.setVisibility(View.GONE);
				holder.select.setVisibility(View.GONE);
			} else {
				holder.icon.setBackgroundResource(FileUtil
						.getFileSuffixResId(files.getName()));
				holder.size.setVisibility(View.VISIBLE);
				holder.size.setText(FileUtil.FormetFileSize(files
						.length()));

				if (status == EDIT) {
					holder.select.setVisibility(View.GONE);
				} else {
					holder.select.setVisibility(View.VISIBLE);
				}

				// The checkbox image is reset on every bind from seleFiles, since a recycled view
				// may carry another file's state.
				if (seleFiles.get(files.getPath()) == null) {
					holder.select
							.setBackgroundResource(R.drawable.list_checkbox_n_small);
				} else {
					holder.select
							.setBackgroundResource(R.drawable.list_checkbox_a_small);
				}
			}

			// The file is looked up again at click time, because fileList may have been replaced
			// since the row was bound.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((View) v.getParent()).getTag() instanceof Holder) {
						File files;
						if (returnList.size() == 0) {
							files = fileList.get(position);
						} else {
							files = fileList.get(position - 1);
						}
						if (files.isDirectory()) {
							filePath.add(files);
							returnList.clear();
							returnList.add(files.getName());
							fileList.clear();
							if (localCallBack != null) {
								localCallBack.onListefilePath(filePath);
							}

							// Saves the scroll position of the folder being left before jumping to
							// the top, so getLastFolder can restore it.
							stopPos.add(stop_position);
							stopTop.add(stop_top);
							notifyDataSetChanged();
							mListView.setSelectionFromTop(0, 0);
							loadFileList(files, null);
						} else {
							if (status == CANCEL) {
								if (seleFiles.get(files.getPath()) != null) {
									holder.select
											.setBackgroundResource(R.drawable.list_checkbox_n_small);
									seleFiles.remove(files.getPath());
								} else {
									// Size limits are checked before the count limit.
									// seleFiles.size() > 9 means 10 files are already selected, so
									// an eleventh is refused with a toast.
									if (FileUtil.isBigger(files.length())) {
										T.showLong(mContext,
												"文件“" + files.getName()
														+ "”大小超过50M");
									} else if (FileUtil.isSmaller(files
											.length())) {
										T.showLong(mContext, "文件“"
												+ files.getName() + "”为空文件");
									} else if (seleFiles.size() > 9) {
										T.showShort(mContext,
												"一次最多上传10个文件哦");
									} else {
										holder.select
												.setBackgroundResource(R.drawable.list_checkbox_a_small);
										seleFiles.put(files.getPath(), files);
									}
								}
								// Called after every toggle attempt, including refused ones, with
								// the current selection and the scroll target from getScrollPos.
								if (localCallBack != null) {
									localCallBack.onListenseleFiles(seleFiles,
											getScrollPos(position));
								}
							} else if (status == EDIT) {
								openFile(files);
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
	 * Splits the path into its parent directory and the file name. The substring stops one
	 * character before the name to drop the separator, e.g. "/sdcard/a/b.txt" gives "/sdcard/a"
	 * and "b.txt".
	 */
	private void openFile(File file) {
		if (StringUtil.isEmpty(file.getPath())) {
			return;
		}
		OpenFileUtil.openFile(mContext, file.getPath().substring(0, file.getPath()
				.indexOf(file.getName()) - 1), file.getName());
	}

}
