/*
 * Plays two raw sounds with MediaPlayer. One is a looping background track held in
 * raceCoursePlayer; the other is a one-shot effect that gets a new player on each call.
 * racecourseStart does nothing while a player exists. racecourseStop stops it, releases it and
 * clears the field, so the next start builds a fresh player.
 */
package com.zalriro.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.caldedor.app.R;

public class MusicService {  
  
    private Context mContext;  
    private MediaPlayer raceCoursePlayer;
    public MusicService(Context mContext) {  
        this.mContext = mContext;  
    }  
  
    /**
     *赛马场景背景音乐 
     */
    public void racecourseStart(){
    	if (raceCoursePlayer == null) {
    		// MediaPlayer.create returns null when the resource cannot be prepared, in which case
    		// nothing plays and the field stays null.
    		raceCoursePlayer = MediaPlayer.create(mContext, R.raw.special48);
    		 if (raceCoursePlayer !=null) {   
                 try {   
                	 raceCoursePlayer.setLooping(true);   
                	 raceCoursePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
  
                		 @Override  
                         public void onCompletion(MediaPlayer mp) {  
                			 mp.release();  
                         }  
                     });   
                	 raceCoursePlayer.start();   
                 } catch (IllegalStateException e) {   
                	 e.printStackTrace();
                 }   
             }
		}
    }
    
    /**
     *停掉赛马场景背景音乐 
     */
    public void racecourseStop(){
    	if (raceCoursePlayer != null) {
    		if (raceCoursePlayer.isPlaying()) {
    			raceCoursePlayer.stop();
    		}
    		// Release and null together keep a released player from being reused by
    		// racecourseStart.
    		raceCoursePlayer.release();
    		raceCoursePlayer = null;
		}
    }
    
    /**
     * 马嘶鸣声
     */
    public void horsesRoar(){
    	 // No reference is kept, so overlapping calls play together and cannot be stopped. Each
    	 // player frees itself in onCompletion.
    	 MediaPlayer mp = MediaPlayer.create(mContext, R.raw.special47); 
    	  if (mp !=null) {   
              try {   
                 mp.setLooping(false);   
                 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
  
                     @Override  
                     public void onCompletion(MediaPlayer mp) {  
                         mp.release();  
                     }  
                 });   
                mp.start();   
              } catch (IllegalStateException e) {   
                 e.printStackTrace();
              }   
          }
    }
}
