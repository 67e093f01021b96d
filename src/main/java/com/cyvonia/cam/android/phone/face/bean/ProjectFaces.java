/*
 * Serializable record of a project's id, name, faces and selection flag, and the flag is what
 * ProjectListAdapter toggles.
 */
package com.cyvonia.cam.android.phone.face.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectFaces implements Serializable {
  private static final long serialVersionUID = -5178739467361412526L;
  public String projectid;
  public String projectname;
  public ArrayList<CollectFace> collectFaces = new ArrayList<CollectFace>();
  public boolean isSelect;

  public void addFace( CollectFace face) {
    // The list is recreated if it was set to null, since the field is public.
    if (collectFaces == null) {
      collectFaces = new ArrayList<CollectFace>();
    }
    collectFaces.add(face);
  }
}
