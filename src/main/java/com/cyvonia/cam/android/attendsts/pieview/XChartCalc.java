/*
 * Computes the point on a circle at a given angle, measured clockwise from 3 o'clock with y
 * growing downward, and keeps it in posX and posY. Callers run CalcArcEndPointXY first and then
 * read the getters. Each branch works out to (cirX + r·cos a, cirY + r·sin a), so 90 lies below
 * the centre.
 */
package com.cyvonia.cam.android.attendsts.pieview;

public class XChartCalc {
	private float posX = 0.0f;
	private float posY = 0.0f;
	public float lastAngle = 0.0f;

	public void CalcArcEndPointXY(float cirX, float cirY, float cirRadius,
			float arcAngle) {
		float posAngle = (float) (arcAngle * Math.PI / 180);
		// Angles below 90, negatives included, use cos and sin directly; angle 30 with radius 100
		// gives (cirX + 86.6, cirY + 50).
		if (arcAngle < 90) {
			posX = cirX + (float) Math.cos(posAngle) * cirRadius;
			posY = cirY + (float) Math.sin(posAngle) * cirRadius;
		} else if (arcAngle == 90) {
			posX = cirX;
			posY = cirY + cirRadius;
		} else if (arcAngle > 90 && arcAngle < 180) {
			posAngle = (float) ((180 - arcAngle) * Math.PI / 180);
			posX = cirX - (float) Math.cos(posAngle) * cirRadius;
			posY = cirY + (float) Math.sin(posAngle) * cirRadius;
		} else if (arcAngle == 180) {
			posX = cirX - cirRadius;
			posY = cirY;
		} else if (arcAngle > 180 && arcAngle < 270) {
			posAngle = (float) ((arcAngle - 180) * Math.PI / 180);
			posX = cirX - (float) Math.cos(posAngle) * cirRadius;
			posY = cirY - (float) Math.sin(posAngle) * cirRadius;
		} else if (arcAngle == 270) {
			posX = cirX;
			posY = cirY - cirRadius;
		} else {
			posAngle = (float) ((360 - arcAngle) * Math.PI / 180);
			posX = cirX + (float) Math.cos(posAngle) * cirRadius;
			posY = cirY - (float) Math.sin(posAngle) * cirRadius;
		}
	}

	public float getPosX() {
		return this.posX;
	}

	public float getPosY() {
		return this.posY;
	}
}
