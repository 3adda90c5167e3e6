package com.torlelia.englishdaren.Model;

/*
 * A sprite sheet of 180x180 frames, five to a row, played as a loading animation.
 */
public class ModelAnimation {
	public String filename;
	public Integer frameCount;

	public ModelAnimation(String filename, Integer frameCount) {
		this.filename = filename;
		this.frameCount = frameCount;
	}
}
