/*
 * Holds the decoded content of a message, with one slot each for text, image, voice, location and
 * announcement content. Every slot starts null and has a plain getter and setter. Nothing here
 * ties the slots together or checks how many are set, so readers test the slot they expect.
 */
package com.cyvonia.cam.android.communication.bean;

public class Body {
	
	private TextBody textBody;
	
	private ImageBody imageBody;
	
	private VoiceBody voiceBody;
	
	private LocationBody locationBody;
	
	private AnnouncementBody announcementBody;
	
	public TextBody getTextBody() {
		return textBody;
	}
	public void setTextBody(TextBody textBody) {
		this.textBody = textBody;
	}
	public ImageBody getImageBody() {
		return imageBody;
	}
	public void setImageBody(ImageBody imageBody) {
		this.imageBody = imageBody;
	}
	public VoiceBody getVoiceBody() {
		return voiceBody;
	}
	public void setVoiceBody(VoiceBody voiceBody) {
		this.voiceBody = voiceBody;
	}
	public LocationBody getLocationBody() {
		return locationBody;
	}
	public void setLocationBody(LocationBody locationBody) {
		this.locationBody = locationBody;
	}
	public AnnouncementBody getAnnouncementBody() {
		return announcementBody;
	}
	public void setAnnouncementBody(AnnouncementBody announcementBody) {
		this.announcementBody = announcementBody;
	}
	

}
