/*
 * Holds a visit id paired with a version number, both set once by the constructor and read through
 * public fields.
 */
package com.cyvonia.cam.android.customervisit.bean;

import java.io.Serializable;

public class CommentVersionBean implements Serializable {

  private static final long serialVersionUID = -7767752213286029069L;
  public String visitid;
  public long version;
  
  public CommentVersionBean(String visitid,long version){
    this.visitid = visitid;
    this.version = version;
  }
}
