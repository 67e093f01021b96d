/*
 * Static helpers for file lists and cloud file records: choosing icon drawables by extension,
 * formatting byte sizes and timestamps, checking external storage, sorting local files and
 * FileBean lists, building a parent/child tree from a flat FileBean list, and interpreting integer
 * file status codes. isNotOnALiServer and getFileOpeType group status codes, parseFileStatus
 * labels them, and refreshFileStatus uses the first two groupings to change records whose local
 * copy is gone, writing the change through LatelyFileDbHelper. The icon map is a shared static
 * cache that is filled on first use.
 */
package com.cyvonia.cam.android.phone.util;

import android.os.Environment;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.bean.FileBean;
import com.cyvonia.cam.android.phone.transfer.db.LatelyFileDbHelper;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class FileUtil {
    
    // 判断附件大小标准50M

    private static final int MAX_SIZE = 50;

    /**
     * Shared cache from lower-case extension to drawable id, plus a "default" entry; it stays
     * empty until getFileIconMap first runs.
     */
    private static HashMap<String, Integer> fileIconMap = new HashMap<String, Integer>();

    public static HashMap<String, Integer> getFileIconMap() {
        // A non-empty map means it was already filled, so later calls return the same instance
        // without adding the entries again.
        if (fileIconMap.size() > 0) {
            return fileIconMap;
        }
        fileIconMap.put("png", R.drawable.file_pic);
        fileIconMap.put("jpg", R.drawable.file_pic);
        fileIconMap.put("gif", R.drawable.file_pic);
        fileIconMap.put("jpeg", R.drawable.file_pic);
        fileIconMap.put("bmp", R.drawable.file_pic);
        fileIconMap.put("zip", R.drawable.file_zip);
        fileIconMap.put("rar", R.drawable.file_zip);
        fileIconMap.put("7z", R.drawable.file_zip);
        fileIconMap.put("gz", R.drawable.file_zip);
        fileIconMap.put("bz", R.drawable.file_zip);
        fileIconMap.put("ace", R.drawable.file_zip);
        fileIconMap.put("uha", R.drawable.file_zip);
        fileIconMap.put("zpaq", R.drawable.file_zip);
        fileIconMap.put("c", R.drawable.file_html);
        fileIconMap.put("cpp", R.drawable.file_txt);
        fileIconMap.put("html", R.drawable.file_html);
        fileIconMap.put("java", R.drawable.file_html);
        fileIconMap.put("xml", R.drawable.file_txt);
        fileIconMap.put("doc", R.drawable.file_word);
        fileIconMap.put("docx", R.drawable.file_word);
        fileIconMap.put("xls", R.drawable.file_excel);
        fileIconMap.put("xlsx", R.drawable.file_excel);
        fileIconMap.put("ppt", R.drawable.file_ppt);
        fileIconMap.put("pptx", R.drawable.file_ppt);
        fileIconMap.put("txt", R.drawable.file_txt);
        fileIconMap.put("pdf", R.drawable.file_pdf);
        fileIconMap.put("mp3", R.drawable.file_mp3);
        fileIconMap.put("amr", R.drawable.file_amr);
        fileIconMap.put("mid", R.drawable.file_amr);
        fileIconMap.put("wma", R.drawable.file_amr);
        fileIconMap.put("mmf", R.drawable.file_amr);
        fileIconMap.put("wav", R.drawable.file_amr);
        fileIconMap.put("aif", R.drawable.file_amr);
        fileIconMap.put("cda", R.drawable.file_amr);
        fileIconMap.put("3gp", R.drawable.file_video);
        fileIconMap.put("mp4", R.drawable.file_video);
        fileIconMap.put("rmvb", R.drawable.file_video);
        fileIconMap.put("avi", R.drawable.file_video);
        fileIconMap.put("mvb", R.drawable.file_video);
        fileIconMap.put("mkv", R.drawable.file_video);
        fileIconMap.put("flv", R.drawable.file_video);
        fileIconMap.put("apk", R.drawable.file_apk);
        fileIconMap.put("default", R.drawable.file_default);
        return fileIconMap;
    }

    /**
     * Returns the icon drawable for a file name by its extension, falling back to the "default"
     * entry.
     */
    public static int getFileSuffixResId(String fileName) {
        // Fills the cache if getFileIconMap has not been called yet.
        if(fileIconMap.size()<=0){
            fileIconMap = getFileIconMap();
        }
        if (!StringUtil.isEmpty(fileName)) {
            // 后缀
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1,
                    fileName.length()).toLowerCase();
            // The suffix is the text after the last dot, lowercased; with no dot, lastIndexOf
            // gives -1, so the whole name becomes the key. Example: "Report.PDF" gives "pdf" and
            // the pdf icon, while "README" gives "readme", which is absent, so the default icon is
            // returned.
            if (suffix != null && fileIconMap.get(suffix)!=null) {
                return fileIconMap.get(suffix);
            } else {
                return fileIconMap.get("default");
            }
        }
        // Empty names also get the default icon.
        return fileIconMap.get("default");

    }

    /**
     * 格式化文件大小
     * 
     * @param fileSize
     * @return返回浮点字符串形式
     */
    public static String FormetFileSize(long fileSize) {// 如果文件大小没超过1KB，以Byte为单位
        double d = fileSize;
        // Any size below 0.1, that is zero or negative, is shown as "0B" and never reaches the
        // formatter.
        if (d < 0.1) {
            return "0B";
        }
        // The "#.0" pattern always prints one decimal place, so 500 bytes print as "500.0B" and
        // 1536 bytes, divided by 1024, print as "1.5K".
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString = "";
        // Thresholds are powers of 1024: below 1024 stays in bytes, below 1024² uses K, below
        // 1024³ uses M, and anything larger uses G.
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "M";

        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 判断文件是否过大
     * 
     * @param fileSize
     * @return
     */

    public static boolean isBigger(long fileSize) {
        // Converts bytes to binary megabytes before comparing with MAX_SIZE; exactly 52428800
        // bytes gives 50.0 and is not bigger, while one more byte is.
        double d = (double) fileSize / 1048576;
        if (d > MAX_SIZE) {
            return true;
        }
        return false;
    }

    public static boolean isSmaller(long fileSize) {
        // Compares the long with 0.1, so this is true exactly when the size is zero or negative,
        // the same case FormetFileSize shows as "0B".
        return fileSize < 0.1;
    }

    public static String transferLongToDate(Long millsec) {
        // Formats epoch milliseconds in the device default time zone as year-month-day
        // hour:minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(millsec);
        return sdf.format(date);
    }

    public static String getSdPath() {
        // Asks for the public external storage directory with an empty type name and falls back to
        // "/" when the path is null.
        String path = Environment.getExternalStoragePublicDirectory("")
                .toString();
        if(path == null) {
            path = "/";
        }
        return  path;
    }

    public static boolean isSdAvailable() {
        // Only the MEDIA_MOUNTED state counts; read-only or unmounted storage gives false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static void sortFileBean(ArrayList<FileBean> list) {
        // Null or empty lists are left untouched.
        if (list == null || list.size() <= 0) {
            return;
        }
        Collections.sort(list, new Comparator<FileBean>() {
            public int compare(FileBean f1, FileBean f2) {
                // A null element compares as equal to anything.
                if (null == f1 || null == f2) {
                    return 0;
                }
                long time1 = Long.valueOf(f1.getDate());
                
                long time2 = Long.valueOf(f2.getDate());
              
                int ret = Long.valueOf(time1).compareTo(
                        Long.valueOf(time2));
               
                // The ascending result is inverted so the newest date comes first; for example,
                // dates 100 and 200 sort as 200, 100.
                if (ret < 0) {
                    ret = 1;
                } else if (ret > 0) {
                    ret = -1;
                }
                return ret;
            }
        });
    }

    public static void sortFile(ArrayList<File> list) {
        Collections.sort(list, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Null entries sort before any file.
                if (f1 == null || f2 == null) {
                    if (f1 == null) {
                        return -1;
                    }
                    return 1;
                }
                boolean isDir1 = f1.isDirectory();
                boolean isDir2 = f2.isDirectory();
                // Directories come before files, and within each group names compare
                // case-insensitively, so [b.txt, Docs, a.txt] becomes [Docs, a.txt, b.txt].
                if (isDir1 && isDir2) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                } else if (isDir1 && !isDir2) {
                    return -1;
                } else if (isDir2 && !isDir1) {
                    return 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
    }

    public static void sortCloudFile(ArrayList<FileBean> list) {
        Collections.sort(list, new Comparator<FileBean>() {
            public int compare(FileBean f1, FileBean f2) {
                // Same ordering rules as sortFile, but keyed on each bean's phonetic string
                // instead of its name.
                if (f1 == null || f2 == null) {
                    if (f1 == null) {
                        return -1;
                    }
                    return 1;
                }
                boolean isDir1 = f1.isDirectory();
                boolean isDir2 = f2.isDirectory();
                if (isDir1 && isDir2) {
                    return f1.getPhonetic().compareToIgnoreCase(
                            f2.getPhonetic());
                } else if (isDir1 && !isDir2) {
                    return -1;
                } else if (isDir2 && !isDir1) {
                    return 1;
                }
                return f1.getPhonetic().compareToIgnoreCase(f2.getPhonetic());
            }
        });
    }

    public static boolean isRootFile(String parent) {
        // A parent counts as root when StringUtil.isEmpty reports it empty or when it equals the
        // fixed sentinel id.
        if (StringUtil.isEmpty(parent)
                || "00000000000000000000000000000000".equals(parent)) {
            return true;
        }
        return false;
    }

    public static void fileBeanTree(ArrayList<FileBean> fivos) {
        if (fivos == null) {
            return;
        }
        // Items are first split into root items and items that still need a parent.
        ArrayList<FileBean> cFiles = new ArrayList<FileBean>();
        ArrayList<FileBean> rootFiles = new ArrayList<FileBean>();
        for (int i = 0; i < fivos.size(); i++) {
            FileBean file = fivos.get(i);
            if (FileUtil.isRootFile(file.getParent())) {
                rootFiles.add(file);
            } else {
                cFiles.add(file);
            }
        }
        // A new, otherwise empty FileBean is inserted at index 0 as the tree root holding all root
        // items, so the list grows by one and every original item shifts up by one place.
        FileBean rootFile = new FileBean();
        fivos.add(0, rootFile);
        rootFile.setFileList(rootFiles);
        
        for (int i = 0; i < rootFiles.size(); i++) {
        	// Logs each root item's index and name at error level.
        	CAMLog.e("mcloud", "rootList"+i+ rootFiles.get(i).getName());
		}
        
        // Starting at 1 skips the synthetic root; each original item is then treated as a possible
        // parent, matched by id.
        for (int i = 1; i < fivos.size(); i++) {
            FileBean parentFile = fivos.get(i);
            ArrayList<FileBean> childFiles = new ArrayList<FileBean>();
            for (int j = 0; j < cFiles.size(); j++) {
                FileBean cFile = cFiles.get(j);
                if (cFile.getParent().equals(parentFile.getId())) {
                    childFiles.add(cFile);
                    // Matched children are removed so that each one attaches only to the first
                    // parent with that id and later scans get shorter; j-- stops the next element
                    // from being skipped after the shift.
                    cFiles.remove(j);
                    j--;
                }
            }
            // Items without children keep whatever file list they already had, and children whose
            // parent id matches no item stay unattached. Example: [A(id a, root), B(parent a)]
            // becomes [root{A}, A{B}, B].
            if (childFiles.size() > 0) {
                parentFile.setFileList(childFiles);
            }
        }
    }

    public static boolean isEqual(ArrayList<FileBean> cloudFiles,
            ArrayList<FileBean> cloudFilesBak) {
        boolean result = false;
        if (cloudFiles == null || cloudFilesBak == null) {
            return result;
        }
        if (cloudFiles.size() != cloudFilesBak.size()) {
            result = false;
            return result;
        }
        // Each non-null entry of cloudFiles needs an equal non-null entry, by FileBean.equals, in
        // the backup; duplicate counts are not compared, so [x, x] and [x, y] match. Two empty
        // lists give false because result is set true only inside the loop.
        boolean finded = false;
        for (int i = 0; i < cloudFiles.size(); i++) {
            FileBean file = cloudFiles.get(i);
            if (file != null) {
                finded = false;
                for (int j = 0; j < cloudFilesBak.size(); j++) {
                    FileBean fileBak = cloudFilesBak.get(j);
                    if (fileBak == null) {
                        continue;
                    }
                    if (file.equals(fileBak)) {
                        finded = true;
                        break;
                    }
                }
                // The first entry without a match ends the scan with false.
                if (!finded) {
                    result = false;
                    break;
                }
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static ArrayList<FileBean> refreshFileStatus(
            ArrayList<FileBean> cloudFiles) {
        // Measures the pass so its duration can be logged at the end.
        long timecost = System.currentTimeMillis();
        if (cloudFiles != null) {

            // One helper for the current tenant is fetched once and reused for every update.
            LatelyFileDbHelper db = CAMApp.getInstance()
                    .getLatelyFileDbHelper(CAMApp.getInstance().getTenant());
            for (int i = 0; i < cloudFiles.size(); i++) {
                FileBean filebean = cloudFiles.get(i);
                if (filebean != null) {

                    // For statuses 0, 1, 3, 6, 7 and 10, a missing local copy sets the bean to
                    // status 3, while the database row is written with 0.
                    if (isNotOnALiServer(filebean.getStatus())) {
                        boolean exist = OpenFileUtil.isExist(filebean);
                        if (!exist) {
                            filebean.setStatus(3);
                            db.updateFileStatus(filebean.getId(), 0);
                        }
                        continue;
                    } else if (getFileOpeType(filebean.getStatus()) == 11) {
                        boolean exist = OpenFileUtil.isExist(filebean);
                        if (!exist) {
                            filebean.setStatus(5);
                            db.updateFileStatus(filebean.getId(), 5);
                        }
                        continue;
                    }
                }
            }
        }
        timecost = System.currentTimeMillis() - timecost;
        CAMLog.i("mcloud", "isRefreshFileStatus timecost=" + timecost);
        // Returns the same list, updated in place; a null input comes back as null after the
        // timing is logged.
        return cloudFiles;
    }

    public static long getFileSizes(String filePath) {
        // -1 signals a missing file or any failure to open it.
        long size = -1;
        FileInputStream fs = null;
        try {
            File f = new File(filePath);
            if(!f.exists()){
                return size;
            }
            fs = new FileInputStream(f);
            // The size is the int the fresh stream reports as available.
            size = fs.available();
        } catch (Exception e) {
            // size stays -1 on failure
        } finally{
            // The stream is closed whether or not the read succeeded.
            if(fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * @Description:是否跳转不到网盘详情页 true 不能跳转 false 能跳转
     */

    public static boolean isJumpYunDetailActivity(FileBean file) {
        // A null bean gives false.
        return file != null && file.isYun();
    }

    public static boolean fileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean isNotOnALiServer(int status) {
        return status == 7
                || status == 0
                || status == 3
                || status == 10
                || status == 1
                || status == 6;
    }

    public static boolean isShowDeadLineInRecentList(int status) {
        return status == 8
                || status == 5
                || status == 9
                || status == 12
                || status == 11;
    }

    public static int getFileOpeType(int status) {
        // Statuses with no case, such as 5 or 11, keep the fallback 14; refreshFileStatus acts
        // only on the result 11.
        int opeType = 14;

        switch (status) {
        case 0:
        case 3:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
            opeType = 12;
            break;
        case 1:
        case 12:
            opeType = 13;
            break;
        case 2:
        case 4:
            opeType = 11;
            break;
        default:
            break;
        }
        return opeType;
    }

    public static String parseFileStatus(int status) {
        // Statuses with no case, including 0, return an empty string.
        String stateInfo = "";
        switch (status) {
        case 4:
            stateInfo = "已下载";
            break;
        case 5:
            stateInfo = "未下载";
            break;
        case 6:
            stateInfo = "等待上传";
            break;
        case 1:
            stateInfo = "正在发送";
            break;
        case 2:
            stateInfo = "已发送";
            break;
        case 12:
            stateInfo = "正在下载";
            break;
        case 3:
            stateInfo = "发送失败";
            break;
        case 7:
            stateInfo = "取消上传";
            break;
        case 8:
            stateInfo = "已取消下载";
            break;
        case 9:
            stateInfo = "下载失败";
            break;
        case 10:
            stateInfo = "生成MD5失败";
            break;
        case 11:
            stateInfo = "PC端离线上传文件成功";
            break;
        }
        return stateInfo;

    }
}
