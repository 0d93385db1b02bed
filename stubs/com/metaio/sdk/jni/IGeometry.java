// Stand-in for the AR SDK's plane geometry: not the SDK. It keeps what is set on it; endMovie()
// takes the place of the renderer reaching the end of the movie that plays.
package com.metaio.sdk.jni;

import java.io.File;

public class IGeometry
{
	private final MetaioSDK sdk;
	private volatile int coordinateSystemID;
	private volatile Vector3d translation;
	private volatile float scale = 1f;
	private volatile boolean visible = true;
	private volatile String movieTexture;
	private volatile boolean playing;

	IGeometry(MetaioSDK sdk)
	{
		this.sdk = sdk;
	}

	public void setCoordinateSystemID(int coordinateSystemID)
	{
		this.coordinateSystemID = coordinateSystemID;
	}

	public void setTranslation(Vector3d translation)
	{
		this.translation = translation;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public float getScale()
	{
		return scale;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setMovieTexture(String movieTexture)
	{
		this.movieTexture = movieTexture;
	}

	public String getMovieTexture()
	{
		return movieTexture;
	}

	public void startMovieTexture(boolean loop)
	{
		playing = movieTexture != null;
	}

	public void pauseMovieTexture()
	{
		playing = false;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	/** Ends the movie that plays and reports onMovieEnd to the SDK callback. */
	public void endMovie()
	{
		if (playing)
		{
			playing = false;
			sdk.movieEnded(this, new File(movieTexture));
		}
	}
}
