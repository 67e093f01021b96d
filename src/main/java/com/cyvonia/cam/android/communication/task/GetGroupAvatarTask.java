/*
 * Builds a group's combined avatar off the UI thread and stores it in the shared ImageCache under
 * the group id. Members come from the tenant's staff id list for the group or, when that is empty,
 * from the group member database, and are resolved through the staff map. Up to four sorted
 * members each become one round tile: a text badge drawn from an inflated layout, a default face,
 * or a photo taken from memory cache, local file or the network. The tiles are then merged by
 * BitmapUtils into one bitmap.
 */
package com.cyvonia.cam.android.communication.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.BitmapBean;
import com.cyvonia.cam.android.communication.bean.GroupMember;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.http.ThreadUtilUnlimited;
import com.cyvonia.cam.android.communication.model.StaffSet;
import com.cyvonia.cam.android.communication.util.BitmapUtils;
import com.cyvonia.cam.android.communication.util.JSONParseHelper;
import com.cyvonia.cam.android.communication.view.CircleTextImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.transfer.bean.Heads;
import com.cyvonia.cam.android.phone.transfer.bean.MyInputStream;
import com.cyvonia.cam.android.phone.transfer.inf.FileListener;
import com.cyvonia.cam.android.phone.transfer.utils.Toolkit;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageCache;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageUtils;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.HttpsUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.fileupload.FileUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs through exe(), which queues it on an unbounded thread pool; the integer parameter is never
 * read, and the finished avatar goes to ImageCache rather than to the task result.
 */
public class GetGroupAvatarTask extends AsyncTask<Integer, Integer, Bitmap> {
	/**
	 * Log tag used by the URL download path in downBitmap.
	 */
	private String TAG = "respone getgroupavatar task";
	private Context mContext;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ImageWorker mImageWorker;
	private String groupId;
	public GetGroupAvatarTask(Context paramContext, String groupId) {
		mContext = paramContext;
		this.groupId = groupId;
		// Starts from the app-wide avatar ImageWorker and restores it before setting thumbnail
		// mode, no fade-in and face18 as the loading image.
		mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
		mImageWorker.restore();
		if (mImageWorker == null) {
			mImageWorker = ImageWorker.getInstance(mContext);
		}
		mImageWorker.setIsThumb(true);
		mImageWorker.setImageFadeIn(false);
		mImageWorker.setLoadingImage(R.drawable.face18);
	}

	/**
	 * Collects members, keeps at most four, turns each into a square rounded tile the width of the
	 * first layout slot, and combines them; the tiles list keeps one entry per kept member, null
	 * where no image applies, so its order matches the slots.
	 */
	@Override
	protected Bitmap doInBackground(Integer... params) {
		//读本地
		List<String> list = CAMApp.getInstance().getStaffidList(CAMApp.getInstance().getTenant(), this.groupId);
		List<Staff> result = new ArrayList<Staff>();
		//读系统群组数据
		if (list != null && list.size() > 0) {
			Staff staff;
			// Ids with no entry in the staff map are dropped, so the result can be shorter than
			// the id list.
			for (int i = 0; i < list.size(); i++) {
				staff = CAMApp
						.getInstance()
						.getStaffMap(CAMApp.getInstance().getTenant(),
								false).get(list.get(i));
				if (staff != null) {
					result.add(staff);
				}
			}
		} else {
			//读自定义群组数据
			List<GroupMember> gList = CAMApp.getInstance().getGroupMemberDbHelper(CAMApp.getInstance().getTenant()).getGroupMembers(this.groupId);
			// Custom groups store GroupMember rows, so each row's staff id is resolved through the
			// same staff map as system groups.
			if (gList != null && gList.size() > 0) {
				Staff staff;
				for (int i = 0; i < gList.size(); i++) {
					staff = CAMApp
							.getInstance()
							.getStaffMap(CAMApp.getInstance().getTenant(),
									false).get(gList.get(i).getStaffId());
					if (staff != null) {
						result.add(staff);
					}
				}
			}
		}
		// Sorting before the cut decides which four members appear when the group is larger.
		StaffSet.sort(result);
		List<BitmapBean> beans = new ArrayList<BitmapBean>();
		Bitmap bitmap;
		List<Staff> limitStaffs = new ArrayList<Staff>();
		// Both branches keep only non-null staff; the larger-group branch also stops after four,
		// so a group of 7 yields 4 tiles and a group of 3 yields 3.
		if (result.size() > 4) {
			int num = 0;
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i) != null) {
					if (num == 4) {
						break;
					}
					limitStaffs.add(result.get(i));
					num++;
				}
			}
			// The slot layout depends only on how many tiles will be drawn; the first slot's width
			// is used as the side of every tile below.
			beans = BitmapUtils.getBitmapEntitys(limitStaffs.size(),mContext);
		} else {
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i) != null) {
					limitStaffs.add(result.get(i));
				}
			}
			beans = BitmapUtils.getBitmapEntitys(limitStaffs.size(),mContext);
		}
		List<Bitmap> list1 = new ArrayList<Bitmap>();
		for (int i = 0; i < limitStaffs.size(); i++) {
			// A fresh header_img view is inflated per member so each text badge is drawn from its
			// own view.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        View v = inflater.inflate(R.layout.header_img, null);
			Staff staff = limitStaffs.get(i);
			// Members without a custom icon still get a null entry so later tiles keep their slot
			// positions.
			AvatarImage iconCustom = staff.getIconCustom();
			if (iconCustom == null) {
				list1.add(null);
				continue;
			}
			PicInfo photoTransfer = new PicInfo();
			String tname = iconCustom.getName();
			// The upload time is parsed from the icon name: the text after the first underscore up
			// to the first dot, or to the end when there is no dot; for "abc_1234.jpg" it is 1234.
			int index = tname.indexOf(".");
			photoTransfer.setPicName(tname);
			if (!StringUtil.isEmpty(iconCustom.getFileId())) {
				photoTransfer.setFileId(iconCustom.getFileId());
			}
			try {
				// With no underscore, indexOf returns -1 and the substring starts at 0, so the
				// whole stem must be numeric for the time to be set.
				if (index == -1) {
					String time = tname.substring(
							tname.indexOf("_") + 1,
							tname.length());
					photoTransfer.setUploadTime(Long
							.valueOf(time));
				} else {
					String time = tname.substring(
							tname.indexOf("_") + 1,
							index);
					photoTransfer.setUploadTime(Long
							.valueOf(time));
				}
			} catch (Exception e) {
				// 文件名中没有上传时间时保持未设置
			}
			// Type 1 is a text badge; its icon name is parsed as a number and used 1-based to pick
			// a colour from osFaceImg, so a name of "3" picks osFaceImg[2].
			if (iconCustom.getType() == 1) {
				String showName = staff.getName();
				// Only the last two characters of the staff name fit the badge, so "Alexander"
				// shows "er".
				if (showName.length() > 2) {
					showName = showName.substring(showName.length() - 2);
				}
				bitmap = ThumbnailUtils.extractThumbnail(getViewBitmap(v,showName, CAMApp.osFaceImg[Integer.valueOf(iconCustom.getName()) - 1]),(int)beans.get(0).getWidth(), (int)beans.get(0).getWidth());
				Bitmap pp = BitmapUtils.GetRoundedCornerBitmap(bitmap);
				list1.add(pp);
			} else if (iconCustom.getType() == 2) {
				//如果是默认头像直接显示
				if (photoTransfer.getUploadTime() == 1) {
					bitmap = ThumbnailUtils.extractThumbnail(BitmapUtils.getScaleBitmap(mContext.getResources(), R.drawable.face18),(int)beans.get(0).getWidth(), (int)beans.get(0).getWidth());
					list1.add(BitmapUtils.GetRoundedCornerBitmap(bitmap));
					continue;
				}
				// The staff id lets getJsonEntity send this member's id instead of the current
				// user's.
				photoTransfer.setStaffID(limitStaffs.get(i).getId());
				// The lookup key is the avatar directory plus "small_" and the icon name with its
				// extension replaced by ".cam".
				String smallName = FileUtils.getAvatarImagePathDir() + File.separator
						+ "small_" + PhotoTransfer.getCamSuffixPicName(tname);
				// Lookup order is memory cache, then the file on disk (which is put into the cache
				// when it decodes), then a download, and finally the face18 drawable.
				Bitmap bm = ImageCache.getInstance().loadBitmap(smallName);
				if (bm == null) {
					bm = ImageUtils.tryGetBitmap(smallName, -1,1000000);
					if (bm != null) {
						ImageCache.getInstance().putBitmap(smallName, bm);
					} else {
						bm = downBitmap(photoTransfer);
						if (bm == null) {
							bm = ThumbnailUtils.extractThumbnail(BitmapUtils.getScaleBitmap(mContext.getResources(), R.drawable.face18),(int)beans.get(0).getWidth(), (int)beans.get(0).getWidth());
						}
					}
				}
				// Every source, including the fallback, is cropped to the slot width and rounded
				// so all tiles match.
				bitmap = ThumbnailUtils.extractThumbnail(bm, (int)beans.get(0).getWidth(), (int)beans.get(0).getWidth());
				bitmap = BitmapUtils.GetRoundedCornerBitmap(bitmap);
				list1.add(bitmap);
			} else {
				// 其他头像类型占位为空
				list1.add(null);
			}
		}
		// The array is sized to the tile count, so null entries reach getCombineBitmaps as empty
		// slots.
		bitmap = BitmapUtils.getCombineBitmaps(beans,list1.toArray(new Bitmap[limitStaffs.size()]));
		ImageCache.getInstance().putBitmap(groupId, bitmap);
		// Callers read the result from ImageCache using the group id, not from this return value.
		return null;
	}
	/**
	 * Renders a CircleTextImageView badge to a bitmap; any Throwable during rendering yields null.
	 */
	private Bitmap getViewBitmap(View paramView, String txt, int color) {
		try {
			paramView.setDrawingCacheEnabled(true);
			// Measuring with UNSPECIFIED and laying out at the measured size gives the view a real
			// size, without which the drawing cache would have nothing to capture.
			paramView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			paramView.layout(0, 0, paramView.getMeasuredWidth(),paramView.getMeasuredHeight());
			CircleTextImageView circleImg = (CircleTextImageView) paramView.findViewById(R.id.circleImg);
			circleImg.setText(txt);
			circleImg.setTextColor(Color.WHITE);
			// The colour argument is a resource id, taken by setFillColorResource, not a colour
			// value.
			circleImg.setFillColorResource(color);
			circleImg.setImageDrawable(null);
			// The cache is copied with createBitmap so the returned bitmap does not share the
			// view's cache.
			paramView.buildDrawingCache();
			Bitmap bitmap = Bitmap.createBitmap(paramView.getDrawingCache());
			return bitmap;
		} catch (Throwable t) {
			return null;
		}

	}
	/**
	 * Fetches one member's small photo by one of two routes chosen by whether a file id is
	 * present; every failure returns null so the caller can fall back to the default face.
	 */
	private Bitmap downBitmap(PicInfo photoTransfer) {
		HttpClient client;
		HttpPost post = new HttpPost(
				CAMApp.getInstance().getRequestUrl()
						.req(RequestURL.Path.DiskGetUrl));
		JSONObject json = new JSONObject();
		try {
			String fileID = photoTransfer.getFileId();
			// Without a file id the picture is requested directly by tenant, staff, name and
			// upload time through Apache HttpClient.
			if (StringUtil.isEmpty(fileID)) {
				// The SSL client is built from a bundled keystore; if building it throws, the
				// download is abandoned.
				if (CAMApp.getInstance().isRequestBySSLClient()) {
					try {
						client = new HttpsUtil()
								.getSSLHttpClient(
										CAMApp.getInstance(),
										"dakahrhttps.bks",
										"KEYSTORE_PASSWORD",
										"dakahrhttps.bks",
										"KEYSTORE_PASSWORD");
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				} else {
					// The plain client gets NO_HOST as its default proxy, so requests go out
					// directly instead of through a route proxy.
					HttpParams params = new BasicHttpParams();
					if (params.getParameter(ConnRouteParams.DEFAULT_PROXY) != null)
						params.removeParameter(ConnRouteParams.DEFAULT_PROXY);
					params.setParameter(ConnRouteParams.DEFAULT_PROXY,
							ConnRouteParams.NO_HOST);
					client = new DefaultHttpClient(params);
				}
				// Retries only on no response, protocol errors and socket or connect timeouts, and
				// stops once the execution count reaches 5.
				HttpRequestRetryHandler myRetryHandler =
						new HttpRequestRetryHandler() {

							public boolean retryRequest(IOException exception,
									int executionCount, HttpContext context) {
								if (executionCount >= 5) {
									return false;
								}
								if (exception instanceof NoHttpResponseException) {
									return true;
								}
								if (exception instanceof ClientProtocolException) {
									return true;
								}
								if (exception instanceof SocketTimeoutException) {
									return true;
								}
								if (exception instanceof ConnectTimeoutException) {
									return true;
								}
								return false;
							}

						};
				((AbstractHttpClient) client)
						.setHttpRequestRetryHandler(myRetryHandler);
				// The DiskGetUrl request built above is replaced here, so this route posts to
				// PictureDownload instead.
				post = new HttpPost(
						CAMApp.getInstance().getRequestUrl()
								.req(RequestURL.Path.PictureDownload));
				// getJsonEntity returns null when the JSON or encoding step fails, and the post is
				// then sent with that entity.
				StringEntity entity = getJsonEntity(photoTransfer,
						"small", 00000000005);
				post.setEntity(entity);
				HttpResponse response;
				try {
					response = client.execute(post);
					// Only status 200 is decoded; any other status or exception falls through to
					// the final null.
					if (response.getStatusLine().getStatusCode() == 200) {
						InputStream istream = response.getEntity().getContent();
						CAMLog.v("respone phototransfer Download",
								"success");
						Bitmap bm = null;
						try {
							bm = BitmapFactory.decodeStream(istream);
						} catch (Exception e) {
							return null;
						}
						// The decoded bitmap is saved under the same "small_" .cam name the caller
						// looks up on disk, and kept in the memory cache.
						String path = FileUtils.getAvatarImagePathDir();
						FileUtil.saveBitmap(mContext, path + File.separator,
								"small_" + getCamSuffixPicName(photoTransfer),
								bm);
						istream.close();
						ImageCache.getInstance().putBitmap(
								path + File.separator + "small_" + photoTransfer.getPicName(), bm);
						return bm;
					} else {
						CAMLog.v("respone phototransfer Download",
								"fail1"
										+ response.getStatusLine()
												.getStatusCode());
					}
				} catch (Exception e) {
					CAMLog.v("respone phototransfer Download", "fail2"
							+ e.toString());
				}
			} else {
				// With a file id, the server is first asked for a download URL, sending quality 50
				// and a square size of one four-column photo item.
				json.put("fileid", fileID);
				json.put("quality", 50);
				json.put("width", PicInfo.getPhotoItemWitdh(mContext, 4));
				json.put("height", PicInfo.getPhotoItemWitdh(mContext, 4));
				post.setEntity(new StringEntity(json.toString(), "utf-8"));
				HttpJson hj = new HttpJson(post);
				// The reply must pass Helper.check and carry a non-empty "url"; its optional
				// "heads" array is added to the GET below.
				JSONObject jsonObject = hj.con();
				if (!Helper.check(jsonObject)) {
					// 获取下载地址失败
					return null;
				}
				String downPath = jsonObject.optString("url", "");
				JSONArray heads = jsonObject.optJSONArray("heads");
				if (StringUtil.isEmpty(downPath)) {
					return null;
				} else {
					InputStream is = null;
					String fileName = "small_" + getCamSuffixPicName(photoTransfer);
					String fileDir = FileUtils.getAvatarImagePathDir();
					if (StringUtil.isEmpty(fileDir)) {
						return null;
					}
					MyInputStream myInput = null;
					HttpURLConnection conn = null;
					URL url = null;
					File saveFile = null;
					try {
						// The connect timeout is 600000 ms, that is ten minutes; no read timeout
						// is set.
						url = new URL(downPath);
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(60 * 10 * 1000);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("Accept-Language", "zh-CN");
						conn.setRequestProperty("Referer", url.toString());
						conn.setRequestProperty("Charset", "UTF-8");
						saveFile = new File(fileDir, fileName);
						conn.setRequestProperty(
								"User-Agent",
								"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
						conn.setRequestProperty("Connection", "Keep-Alive");
						ArrayList<Heads> headList = JSONParseHelper
								.getHeads(heads);
						// Server-supplied headers are set after the fixed ones, so a header with
						// the same name replaces the fixed value.
						setHeads(conn, headList);
						conn.connect();
						// Both 200 and 206 are accepted as a body to read; any other code returns
						// null.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
								|| conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
							is = conn.getInputStream();
						} else {
							return null;
						}
						FileListener listener = new FileListener() {
							@Override
							public void onSuccess(String fileName, byte[] bs) {
							}

							@Override
							public void onProgress(long progress, long total) {
							}

							@Override
							public void onFailure(Exception e, String msg) {
							}
						};
						// getContentLength returns -1 when the server sends no length, and then
						// any byte count passes the check below.
						long contentLenth = conn.getContentLength();
						myInput = new MyInputStream(is, listener, 0,
								contentLenth, saveFile);
						Toolkit toolkit = new Toolkit();
						// The stream is given saveFile, and only after the full count is read is
						// the file at that path decoded.
						if (toolkit.getBytesFromIS(myInput) >= contentLenth) {
							// 成功
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(fileDir
										+ File.separator + fileName);
								int w = 0;
								int h = 0;
								BitmapFactory.Options opts = new BitmapFactory.Options();
								opts.inJustDecodeBounds = true;
								// The first decode reads only bounds so the target size can be
								// chosen before memory is spent on pixels.
								BitmapFactory.decodeFile(fileDir
										+ File.separator + fileName, opts);
								h = opts.outHeight;
								w = opts.outWidth;
								// Portrait images are fitted inside 640 by 960 keeping their
								// ratio: 1000 by 2000 has ratio 0.5, below 0.667, so it becomes
								// 480 by 960.
								if (h > w) {
									float rate1 = w / (float) h;
									if (h > 960 || w > 640) {
										if (rate1 < 640.0f / 960.0f) {
											w = (int) ((960.0f / (float) h) * (float) w);
											h = 960;
										} else if (rate1 > 640.0f / 960.0f) {
											h = (int) ((640.0f / (float) w) * (float) h);
											w = 640;
										} else {
											h = 960;
											w = 640;
										}
									}
								} else {
									// Landscape and square images are fitted inside 960 by 640:
									// 2000 by 1000 has ratio 2, above 1.5, so it becomes 960 by
									// 480.
									float rate1 = w / (float) h;
									if (h > 640 || w > 960) {
										if (rate1 < 960.0f / 640.0f) {
											w = (int) ((640.0f / (float) h) * (float) w);
											h = 640;
										} else if (rate1 > 960.0f / 640.0f) {
											h = (int) ((960.0f / (float) w) * (float) h);
											w = 960;
										} else {
											h = 640;
											w = 960;
										}
									}
								}
								// The sample size is worked out from the original bounds still
								// held in opts and the target width and height.
								opts.inSampleSize = ImageUtils
										.calculateInSampleSize(opts, w, h);
								opts.inJustDecodeBounds = false;
								opts.inDither = false;
								// RGB_565 uses two bytes per pixel, half of ARGB_8888, which
								// matters when many avatars are decoded.
								opts.inPreferredConfig = Bitmap.Config.RGB_565;
								opts.inPurgeable = true;
								opts.inInputShareable = true;
								opts.inTempStorage = new byte[16 * 1024];
								Bitmap bmp = null;
								try {
									bmp = BitmapFactory.decodeStream(fis, null,opts);
									ImageCache.getInstance().putBitmap(
											fileDir + File.separator + "small_"
													+ fileName, bmp);
									CAMLog.v(TAG, "download success"
											+ fileName);
									return bmp;
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									CAMLog.e(TAG, "phototransfer out of memory0");
								}
								return null;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								CAMLog.e(TAG, "download fail"
										+ e.toString());
								return null;
							}
						}
						return null;
					} catch (Exception e) {
						// 下载出错时关闭连接后返回空
						return null;
					} finally {
						// The connection and both streams are released whether the method returned
						// a bitmap, returned null or threw.
						if (conn != null) {
							conn.disconnect();
							conn = null;
						}
						if (is != null) {
							is.close();
							is = null;
						}
						if (myInput != null) {
							myInput.close();
							myInput = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces everything from the first dot of the picture name with ".cam": "a.b.jpg" becomes
	 * "a.cam", "photo" becomes "photo.cam", and null info gives an empty string.
	 */
	private String getCamSuffixPicName(PicInfo photoTransfer) {
		if (photoTransfer != null) {
			int index = photoTransfer.getPicName().indexOf(".");
			if (index == -1) {
				return photoTransfer.getPicName() + ".cam";
			} else {
				return photoTransfer.getPicName().substring(0, index) + ".cam";
			}
		} else {
			return "";
		}
	}
	/**
	 * Each head's k and v become a request property; a null or empty list leaves the connection
	 * unchanged.
	 */
	private void setHeads(HttpURLConnection conn, ArrayList<Heads> headList) {
		if (headList != null && headList.size() > 0) {
			for (int i = 0; i < headList.size(); i++) {
				conn.setRequestProperty(headList.get(i).k,
						headList.get(i).v);
			}
		}
	}
	/**
	 * Builds the PictureDownload body and returns null if JSON or UTF-8 encoding fails; the mode
	 * and q arguments are not written into it.
	 */
	private StringEntity getJsonEntity(PicInfo photoTransfer, String mode, int q) {
		JSONObject obj = new JSONObject();
		StringEntity t = null;
		try {
			obj.put("tenantid", CAMApp.getInstance().getTenant());
			// When the PicInfo has no staff id, the logged-in user's id is sent instead.
			obj.put("staffid", !StringUtil.isEmpty(photoTransfer.getStaffID()) ? photoTransfer.getStaffID() : CAMApp.userId);
			obj.put("picname", photoTransfer.getPicName());
			obj.put("uploadtime", photoTransfer.getUploadTime());
			obj.put("immobilize", true);
			obj.put("dw", PicInfo.getPhotoItemWitdh(mContext, 4));
			obj.put("dh", PicInfo.getPhotoItemWitdh(mContext, 4));
			t = new StringEntity(obj.toString(), "utf-8");
			CAMLog.v("respone phototransfer Download",
					"build JSONObject : " + obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same width value from getPhotoItemWitdh is sent as both dw and dh, so a square image
		// is requested.
		return t;
	}
	/**
	 * Runs the task on the shared unbounded pool so many group avatars can load in parallel.
	 */
	public void exe() {
		this
		.executeOnExecutor(ThreadUtilUnlimited.getThreadPoolExecutor(), 0);
	}
}
