/*
 * Shows a list of ProjectFaces as rows holding a name and a toggle image, and gathers the ids of
 * the rows the user ticked. The constructor clears every item's isSelect flag. getView then
 * inflates or reuses a row and binds it through setView, and a click flips the item's flag in
 * place. Because of this the list itself holds the selection, and getSelectProjects reads it back
 * from that same list.
 */
package com.cyvonia.cam.android.phone.face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.face.bean.ProjectFaces;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

import java.util.ArrayList;

public class ProjectListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<ProjectFaces> projectFaceList;

    public ProjectListAdapter(Context context, ArrayList<ProjectFaces> projectFaceList) {
      // The flags are cleared on the caller's own objects, so any selection already made on these
      // items is lost when an adapter is built over them.
      reset(projectFaceList);
        this.projectFaceList = projectFaceList;
        mInflater = LayoutInflater.from(context);
    }

  private void reset(ArrayList<ProjectFaces> projectFaceList2) {
    if (projectFaceList2 != null && projectFaceList2.size() > 0) {
      for (int i = 0; i < projectFaceList2.size(); i++) {
        ProjectFaces projectFaces = projectFaceList2.get(i);
        if (projectFaces != null) {
          projectFaces.isSelect = false;
        }
      }
    }
  }

  public int getCount() {
        // A null list reports zero rows, so the adapter can be built over null.
        if (projectFaceList != null && projectFaceList.size() > 0) {
             return projectFaceList.size();
                }else {
                return 0;
                }
            }

            @Override
    public Object getItem(int position) {
        return null;
    }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView( int position, View convertView, ViewGroup parent) {

    Holder holder = null;
  if (convertView == null) {
    convertView = mInflater.inflate(R.layout.project_item_4_dialog, null);
    holder = new Holder();
    holder.project = (TextView) convertView.findViewById(R.id.item_project_name);
    holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_project_layout);
    holder.select = (ImageView) convertView.findViewById(R.id.item_project_choose);
    convertView.setTag(holder);
        } else {
    holder = (Holder) convertView.getTag();
            }
    setView(position, holder);
        return convertView;
  }

  private void setView( int position, final Holder holder) {
    final ProjectFaces projectFaces = projectFaceList.get(position);
    if (!StringUtil.isEmpty(projectFaces.projectname)) {
      holder.project.setText(projectFaces.projectname);
    } else {
      // The text is set even when the name is empty, because a recycled row would otherwise keep
      // the previous item's name.
      holder.project.setText("");
    }

    setSelect(holder.select, projectFaces.isSelect);


        // Each bind sets a new listener in place of the one from the row's previous item. The
        // closure captures this item and holder, so a click toggles the right element and its
        // image.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        projectFaces.isSelect = !projectFaces.isSelect;
        setSelect(holder.select, projectFaces.isSelect);
            }
        });
  }

  private void setSelect(ImageView select, boolean isSelect) {
    if (isSelect) {
      select.setBackgroundResource(R.drawable.item_selected);
        } else {
      select.setBackgroundResource(R.drawable.item_unselect);
        }
  }

  class Holder {
            TextView project;
      RelativeLayout layout;
      ImageView select;
  }

  /**
   * Returns the ids of ticked items in list order, and never returns null. Ticked items that are
   * null or have an empty id are skipped. Example: flags true, false, true with ids "a", "b", ""
   * yield ["a"].
   */
  public ArrayList<String> getSelectProjects() {
    ArrayList<String> resultIds = new ArrayList<String>();
    if (projectFaceList != null && projectFaceList.size() > 0) {
      for (int i = 0; i < projectFaceList.size(); i++) {
        ProjectFaces projectFaces = projectFaceList.get(i);
        if (projectFaces != null && projectFaces.isSelect
            && !StringUtil.isEmpty(projectFaces.projectid)) {
          resultIds.add(projectFaces.projectid);
        }

      }
    }
    return resultIds;
  }

}
