/*
 * Binds a list of Patcheck records to rows of the item_patch_check layout, showing request text, a
 * dated result line, an optional reason, a state label, a picture grid and, for records still
 * waiting, a revoke button. Row taps are forwarded to a CallBack. A revoke tap starts a
 * PatcheckRepealTask whose reply reaches a RepealHandler, which removes the matching record by id
 * from the list this adapter shares and refreshes the rows. The optional baffle handler gets
 * message 0 before the task starts and message 1 when a reply object arrives. The from value picks
 * the row style: 3 adds the applicant name and hides the buttons.
 */
package com.cyvonia.cam.android.patchcheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.patchcheck.bean.Patcheck;
import com.cyvonia.cam.android.patchcheck.common.PatcheckCon;
import com.cyvonia.cam.android.patchcheck.common.PatcheckUtil;
import com.cyvonia.cam.android.patchcheck.task.PatcheckRepealTask;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.uploadphoto.view.NoScrollGrid;
import com.cyvonia.cam.android.phone.uploadphoto.view.PhotoFilterActivity;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;
import com.cyvonia.cam.android.utils.pageindicator.BasePageListFragment;
import com.cyvonia.cam.android.utils.transfer.adapter.ListPicGridAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatcheckListAdapter extends BaseAdapter {
    /**
     * Held by reference: setList stores the caller's list and getList returns it, so a removal
     * made here is seen by whoever holds that list.
     */
    private ArrayList<Patcheck> list = null;
    private Context mContext;
    private LayoutProportion lp;
    private BasePageListFragment.OnEmptyList onEmptyListListener;
    /**
     * Row style selector: 3 adds the applicant prefix and never shows the revoke button; any other
     * value shows it for records in the WAIT state.
     */
    private int from;
    private ImageWorker mImageWorker;
    /**
     * May be null; each use is guarded, so revoke still works without a blocking overlay.
     */
    private Handler baffleHandler;
    /**
     * May stay null; in that case row taps do nothing and records are not marked read.
     */
    private CallBack callback = null;

    /**
     * Takes the app-wide ImageWorker and sets it to thumbnail mode with the empty_photo
     * placeholder, so every picture grid built by setPics loads images the same way.
     */
    public PatcheckListAdapter(Context mContext, ArrayList<Patcheck> list, int from, BasePageListFragment.OnEmptyList onEmptyListListener, Handler handler) {
        this.mContext = mContext;
        this.list = list;
        this.from = from;
        this.lp = CAMApp.getInstance().getProportion();
        this.onEmptyListListener = onEmptyListListener;
        baffleHandler = handler;
        mImageWorker = CAMApp.getInstance().getImageWorkerObj();
        mImageWorker.restore();
        if(mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(mContext);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setLoadingImage(R.drawable.empty_photo);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setCallBack(CallBack callback) {
        this.callback = callback;
    }

    /**
     * A null argument becomes a new empty list, so getCount and the revoke handler never see a
     * null list after this call.
     */
    public void setList(ArrayList<Patcheck> list) {
        if(list == null) {
            this.list = new ArrayList<Patcheck>();
        } else {
            this.list = null;
            this.list = list;
        }
        this.notifyDataSetChanged();
    }

    public ArrayList<Patcheck> getList() {
        return list;
    }

    /**
     * Returns 0 for both a null and an empty list, so the view asks for no rows until a list is
     * set.
     */
    public int getCount() {
        if(list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    /**
     * Always null; getView and the handlers read records straight from list by position or id.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view-holder pattern: a new row is inflated only when convertView is null, and its
     * child views are cached in a Holder stored as the row's tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null) {
            convertView =LayoutInflater.from(mContext).inflate(R.layout.item_patch_check, null);
            holder = new Holder();
            holder.layout = (LinearLayout)convertView.findViewById(R.id.item_patcheck_layout);
            holder.remind = (ImageView)convertView.findViewById(R.id.item_patcheck_remind);
            holder.theme = (TextView)convertView.findViewById(R.id.item_patcheck_apply);
            holder.titleright = (TextView)convertView.findViewById(R.id.item_patcheck_state);
            holder.subleft = (TextView)convertView.findViewById(R.id.item_patcheck_sub);
            holder.reason = (TextView)convertView.findViewById(R.id.item_patcheck_sub_sub);
            holder.btnsLayout = (LinearLayout)convertView.findViewById(R.id.patchcheck_btns);
            holder.picGrid = (NoScrollGrid)convertView.findViewById(R.id.patcheck_pic_grid);
            holder.repeal = (Button)convertView.findViewById(R.id.patchcheck_repealbutton);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        final Patcheck data = list.get(position);
        // The reminder icon is hidden whether or not the record has been read.
        if(data.isRead()) {
            holder.remind.setVisibility(View.GONE);
        } else {
            holder.remind.setVisibility(View.GONE);
        }
        // For example, applicant "ABCDEFG" and apply "Leave" give "ABCDE... Leave", and an
        // applicant of five characters or fewer is used whole. An empty applicant leaves a leading
        // space.
        if(from == 3) {
            StringBuffer sb = new StringBuffer();
            if(!StringUtil.isEmpty(data.getApplicant())) {
                if(data.getApplicant().length() > 5) {
                    sb.append(data.getApplicant().substring(0, 5));
                    sb.append("...");
                } else {
                    sb.append(data.getApplicant());
                }
            }
            sb.append(" ");
            sb.append(data.getApply());
            holder.theme.setText(sb.toString());
        } else {
            holder.theme.setText(data.getApply());
        }
        // getExcStr returns "" when the record has no result text, which leaves this line blank.
        holder.subleft.setText(PatcheckUtil.getExcStr(data.getDate(), data.getExc()));
        if(StringUtil.isEmpty(data.getWhy())) {
            holder.reason.setVisibility(View.GONE);
        } else {
            holder.reason.setVisibility(View.VISIBLE);
            holder.reason.setText(data.getWhy());
        }
        holder.titleright.setText(PatcheckUtil.getStateStr(data.getState()));
        // The button is resized on every bind, so a recycled row always uses the current layout
        // proportions.
        Helper.setHeightAndWidth(holder.repeal, lp.auditItemButtonH, lp.auditItemButtonW);

        if(from == 3) {
            holder.btnsLayout.setVisibility(View.GONE);
        } else {
            // Rows are recycled, so the listener is replaced on each bind to capture this row's
            // record and not one bound to the view earlier.
            if(data.getState() == PatcheckCon.WAIT) {
                holder.btnsLayout.setVisibility(View.VISIBLE);
                holder.repeal.setOnClickListener(new RepealListener(data));
            } else {
                holder.btnsLayout.setVisibility(View.GONE);
            }
        }
        setPics(holder, data, position);
        // The click goes through only when the clicked layout's parent carries a Holder tag. The
        // record is marked read only after a set callback has been told about it.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Object tag = ((View) v.getParent()).getTag();
                if(tag instanceof Holder) {
                    if(callback != null) {
                        callback.onListenClick(data);
                        data.setRead(true);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Shows the grid with a new ListPicGridAdapter when the record has pictures and hides it
     * otherwise, so a recycled row never keeps the previous record's images.
     */
    private void setPics(Holder holder, Patcheck patcheck, int position) {
    	final ArrayList<PicInfo> picInfos = patcheck.getPicList();
    	if(picInfos != null &&picInfos.size() > 0) {
    		holder.picGrid.setVisibility(View.VISIBLE);
    		holder.picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    		// The same function code 24 is also sent to the photo viewer by imageBrower.
    		holder.picGrid.setAdapter(new ListPicGridAdapter(position, 
    				picInfos,
					mContext,
					mImageWorker,
					24));
    		
    		holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only pictures whose upload progress is 100 open the viewer. Pictures built
					// by PatcheckUtil.getPicinfoListByArray always meet this, because it sets the
					// progress to 100.
					if (picInfos.get(position).getUpload_progress() == 100) {
						view.startAnimation(AnimationUtils.loadAnimation(mContext,
								R.anim.grid_item_alpha_anim));
						imageBrower(position, picInfos);
					}
				}
			});
    	} else {
    		holder.picGrid.setVisibility(View.GONE);
    		
    	}
	}

    /**
     * Opens PhotoFilterActivity on the tapped picture with the whole list. Deletion is turned off,
     * so the viewer only browses.
     */
    private void imageBrower(int position, ArrayList<PicInfo> picInfos) {
		Intent intent = new Intent(mContext, PhotoFilterActivity.class);
		intent.putExtra("image_urls", picInfos);
		intent.putExtra("image_index", position);
		intent.putExtra("is_self_can_del", false);
		intent.putExtra("function", 24);
		mContext.startActivity(intent);
    }
    
    public static interface CallBack {
        public void onListenClick(Patcheck data);
    }

    class Holder {
        LinearLayout layout;
        ImageView remind;
        TextView theme;
        TextView titleright;
        TextView subleft;
        TextView reason;
        LinearLayout btnsLayout;
        NoScrollGrid picGrid;
        Button repeal;
    }

    /**
     * Holds the record bound to the row when the listener was made, and sends that record's id to
     * the repeal task.
     */
    private class RepealListener implements View.OnClickListener {
        private Patcheck pc;
        public RepealListener(Patcheck pc) {
            this.pc = pc;
        }
        public void onClick(View v) {
            if(baffleHandler != null) {
                baffleHandler.sendEmptyMessage(0);
            }
            new PatcheckRepealTask(mContext, new RepealHandler(pc), null).exe(
                    pc.getId());
        }
    }

    /**
     * A message with no obj is ignored, so the baffle handler gets no message 1 in that case.
     */
    private class RepealHandler extends Handler {
        private Patcheck pc;
        public RepealHandler(Patcheck pc) {
            this.pc = pc;
        }
        public void handleMessage(Message msg) {
            if(msg != null && msg.obj != null) {
                if(baffleHandler != null) {
                    baffleHandler.sendEmptyMessage(1);
                }
                JSONObject json = (JSONObject) msg.obj;
                if(json != null) {
                    // On success, only the first list entry whose id matches is removed. The break
                    // ends the loop right after the removal, so the shifted indices are never
                    // read. When the removal empties the list, the empty-list listener is
                    // notified.
                    if(Helper.check(json)) {
                        if(pc != null && !StringUtil.isEmpty(pc.getId())) {
                            for(int i = 0; i < list.size(); i++) {
                                if(list.get(i) != null) {
                                    String id = list.get(i).getId();
                                    if(pc.getId().equals(id)) {
                                        list.remove(i);
                                        notifyDataSetChanged();
                                        if(list != null && list.size() == 0 
                                                && onEmptyListListener != null) {
                                            onEmptyListListener.onEmptyList();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Shows a success toast and then clears the record's id.
                        T.showShort(CAMApp.getInstance(), "撤销成功");
                        if(pc != null) {
                            pc.setId("");
                        }
                    } else {
                        // On failure, the server's explanation field is shown as the toast text.
                        String ex = json.optString("explanation");
                        T.showShort(CAMApp.getInstance(), ex);
                    }
                }

            }
        }
    }
}
