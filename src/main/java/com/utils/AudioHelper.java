/*
 * Plays one background music track from the app's assets through a single MediaPlayer held by a
 * singleton, and reads the device's low-latency audio output settings. setContext must be called
 * before MusicSetDataSource, SetMaxVolume or either low-latency query, as each uses the stored
 * context. A track is loaded with MusicSetDataSource and then driven with MusicStart, MusicPause,
 * MusicStop and MusicVolume; onPause and onResume pause and restart it around the activity's
 * lifecycle.
 */
package com.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

public class AudioHelper 
{
	private static String ResourceLocation="com.nvidia.devtech.audio:raw/";
	private static AudioHelper instance = null;
	private Context context = null;
	private MediaPlayer MusicPlayer = null;
    /**
     * Set only when onPause paused a playing track, so onResume restarts just that case and not
     * music paused by MusicPause.
     */
    private boolean restartMusic = false;
        	
	private static final String TAG = "AudioHelper";
    private static final int MAX_SOUND_STREAMS = 10;

    
    
	private AudioHelper() 
	{
	}
	
	void Initialise()
	{
	}
	
	/**
	 * Also called directly to release the current player; it leaves MusicPlayer null, which turns
	 * the Music methods into no-ops until a new source is set.
	 */
	public void finalize()
	{
		if ( MusicPlayer != null )
		{
			MusicPlayer.release();
			MusicPlayer = null;
		}
	}
	
	public void setContext( final Context context )
	{
		this.context = context;
	}
	
	public static AudioHelper getInstance(  )
	{
		if ( instance == null )
		{
			instance = new AudioHelper();
			instance.Initialise();
		}
		
		return instance;
	}

	
	/**
	 * filename is an asset path. prepare() is synchronous, so the player is ready for MusicStart
	 * when this returns. The player before it is released first, and if any step throws,
	 * MusicPlayer is left null.
	 */
	public void MusicSetDataSource( String filename, boolean looped )
	{
		Log.i( TAG, "MusicSetDataSource:" + filename );
		finalize();
        // Try-with-resources closes the asset descriptor when the block exits, after prepare has
        // run or failed.
        try ( AssetFileDescriptor afd = context.getAssets().openFd( filename ) ) {
        	MusicPlayer = new MediaPlayer();
        	MusicPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
            MusicPlayer.setLooping(looped);
            MusicPlayer.prepare();
        }
        catch (Exception ex) {
       		Log.i( TAG, "ex: " + ex );
       		finalize();
        }
	}
	
	public void MusicStart()
	{
		if ( MusicPlayer != null )
		{
			MusicPlayer.start();
		}
	}

	public void MusicVolume( float VolumeL, float VolumeR )
	{
		if ( MusicPlayer != null )
		{
			MusicPlayer.setVolume( VolumeL, VolumeR );
		}
	}

    void SetMaxVolume() {        
        AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
        int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // Flag 0 raises the music stream to its maximum without showing the system volume UI.
        audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

	/**
	 * Only a playing track is stopped; reset returns the player to the idle state, so a new
	 * MusicSetDataSource is needed before MusicStart can play again.
	 */
	public void MusicStop()
	{
		if ( MusicPlayer !=null && MusicPlayer.isPlaying() )
		{
			MusicPlayer.stop();
			MusicPlayer.reset();
		}
	}	

	public void MusicPause()
	{
		if ( MusicPlayer !=null && MusicPlayer.isPlaying() )
		{
			MusicPlayer.pause();
		}
	}	
    
    /**
     * Pauses and remembers only a track that is playing at this moment.
     */
    public void onPause() 
    {
        if (MusicPlayer !=null && MusicPlayer.isPlaying() )        
        {
            MusicPlayer.pause();
            restartMusic = true;
        }        
    }
    
    public void onResume() 
    {
        if (MusicPlayer != null && restartMusic )        
        {
            MusicPlayer.start();
            restartMusic = false;
        }                
    }

    
    /**
     * Returns -1 below API 17, when the device lacks the low-latency feature, or when the property
     * is absent; otherwise the text is parsed, e.g. "48000" gives 48000.
     */
    public int getLowLatencySampleRate() {
        int result = -1;

        PackageManager pm = context.getPackageManager();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY) ) 
        {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

            if (sampleRate != null) 
            {
                result = Integer.parseInt(sampleRate);
            }
        }
        return result;
    }
    
    /**
     * Same rules as getLowLatencySampleRate but for the output buffer size in frames; -1 means the
     * value is unknown.
     */
    public int getLowLatencyFramesPerBuffer() {
        int  result = -1;
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)) 
        {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            String framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

            if (framesPerBuffer != null) 
            {
                result = Integer.parseInt(framesPerBuffer);
            }
        }
        return result;
    }
    
}
