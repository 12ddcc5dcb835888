/*
 * Loads one bundled MP3 into a MediaPlayer, then maps each touch on the letter image to a grid
 * cell, moves a small highlight view over that cell and plays the audio from that cell's time
 * offset. The touch listener and the delayed runnable share the player, the handler and the
 * highlight view. Each handled touch starts playback and schedules the runnable 750 ms later to
 * stop, hide and re-prepare, so the player is ready again for the next touch. onDestroy cancels
 * any pending runnable before releasing the player.
 */
package spindle.studios.AmharicFeedel;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.IOException;

public class AmahricFeedel extends Activity {
	
	MediaPlayer mp = new MediaPlayer();
	Handler handler = new Handler();
	ImageView feedelTable;
			
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		AssetManager assetManager = getAssets();
		
		try {
			AssetFileDescriptor assetDescriptor = assetManager
					.openFd("feedel1audio.mp3");
			
			mp.setDataSource(assetDescriptor.getFileDescriptor(),
					assetDescriptor.getStartOffset(), assetDescriptor.getLength());
			// The player does not need the descriptor kept open once setDataSource returns.
			assetDescriptor.close();
			
			// If any step above throws, the error is only printed and the player is left
			// unprepared.
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		ImageView feedelImage = findViewById(R.id.FeedelImage);
		feedelTable = findViewById(R.id.FeedelTable);
		// This padding equals the one computed below for column 0, row 0.
		feedelTable.setPadding(538, 1642, 0, 0);

		feedelImage.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent e) {
				
				int mCurX = (int) e.getX();
				int mCurY = (int) e.getY();
				
				int mLocX = mCurX;
				
				// Only touches inside one of four vertical bands are handled; y values in the gaps
				// between bands do nothing.
				if(mCurY > 55 && mCurY < 469){
					
					// Past x 276 the highlight is drawn 65 px further left than the touch point.
					if (mCurX > 276) {
						mLocX = mCurX - 65; 
					}
					
					// The highlight is 91 by 46 px, placed 10 px left of and 65 px above the
					// adjusted touch point.
					feedelTable.setLayoutParams(new AbsoluteLayout.LayoutParams(91, 46, mLocX -10, mCurY -65));
					
					// cell column and row of the touched letter
					mCurY = mCurY - 55;
					mCurY = mCurY /46;
					mCurX = mCurX /46;
					// Padding shifts the highlight's image by 180 px per column and 90 px per row,
					// so the part for the touched cell is shown.
					feedelTable.setPadding(538 - 180*mCurX, 1642 - 90*mCurY, 0, 0);
					
					// one second of audio per letter, seven letters per row
					mCurX = mCurX * 1000;
					mCurY = mCurY *7;
					mCurY = mCurY *1000;				
					
					mp.seekTo(mCurX + mCurY);
					mp.start();
					feedelTable.setVisibility(View.VISIBLE);
					// Cancelling first restarts the 750 ms window, so a quick second touch is not
					// stopped by the earlier touch's pending stop.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 750);

					
				}
				
				// Later bands subtract 105, 140 and 185 instead of 55, so row numbers carry on
				// across bands. For example, x=100, y=600 gives row (600-105)/46 = 10 and column
				// 100/46 = 2, so playback seeks to 2000 + 10*7000 = 72000 ms.
				if(mCurY > 519 && mCurY < 933){
					
					if (mCurX > 276) {
						mLocX = mCurX - 65; 
					}
					
					feedelTable.setLayoutParams(new AbsoluteLayout.LayoutParams(91, 46, mLocX -10, mCurY -65));
					
					
					mCurY = mCurY - 105;
					mCurY = mCurY /46;
					mCurX = mCurX /46;
					feedelTable.setPadding(538 - 180*mCurX, 1642 - 90*mCurY, 0, 0);
					
					mCurX = mCurX *1000;
					mCurY = mCurY *7;
					mCurY = mCurY *1000;			
					
					mp.seekTo(mCurX + mCurY);
					mp.start();
					feedelTable.setVisibility(View.VISIBLE);
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 750);

					
				}
				
				if(mCurY >= 968 && mCurY < 1382){
					
					if (mCurX > 276) {
						mLocX = mCurX - 65; 
					}
					
					feedelTable.setLayoutParams(new AbsoluteLayout.LayoutParams(91, 46, mLocX -10, mCurY -65));
					
					
					mCurY = mCurY - 140;
					mCurY = mCurY /46;
					mCurX = mCurX /46;
					feedelTable.setPadding(538 - 180*mCurX, 1642 - 90*mCurY, 0, 0);
					
					mCurX = mCurX *1000;
					mCurY = mCurY *7;
					mCurY = mCurY *1000;			
					
					mp.seekTo(mCurX + mCurY);
					mp.start();
					feedelTable.setVisibility(View.VISIBLE);
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 750);

					
				}
				
				
				if(mCurY >= 1427 && mCurY < 1749){
					
					if (mCurX > 276) {
						mLocX = mCurX - 65; 
					}
					
					feedelTable.setLayoutParams(new AbsoluteLayout.LayoutParams(91, 46, mLocX -10, mCurY -65));
					
					
					mCurY = mCurY - 185;
					mCurY = mCurY /46;
					mCurX = mCurX /46;
					feedelTable.setPadding(538 - 180*mCurX, 1642 - 90*mCurY, 0, 0);
					
					mCurX = mCurX *1000;
					mCurY = mCurY *7;
					mCurY = mCurY *1000;			
					
					mp.seekTo(mCurX + mCurY);
					mp.start();
					feedelTable.setVisibility(View.VISIBLE);
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 750);

					
				}
				
				// Returning false leaves the event to the view's own handling.
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled before release so a pending run cannot stop or prepare a released player.
		handler.removeCallbacks(runnable);
		mp.release();
	}
	
	// stops the sound, hides the highlight and readies the player for the next touch
	private Runnable runnable = new Runnable() {
		public void run() {
			mp.stop();
			feedelTable.setVisibility(View.INVISIBLE);
			try {
				// stop leaves the player stopped, so it must be prepared again before the next
				// seekTo and start.
				mp.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
