/*
 * Robolectric tests that drive the activity by touching its chart image, then check where the
 * highlight view lands, what padding it gets and whether it shows, along with the player's state
 * and seek position. Setup registers a fake sound so the player can prepare, and then builds the
 * activity. Each test touches through one helper that idles the main looper only as far as the
 * seek. Later idling of virtual time lets the pending 750 ms stop run.
 */
package spindle.studios.AmharicFeedel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AmahricFeedelTest {

	/**
	 * Kept so that a test can drive the activity's lifecycle on to destroy.
	 */
	ActivityController<AmahricFeedel> controller;
	AmahricFeedel activity;
	/**
	 * The highlight view: its layout position, padding and visibility carry every highlight check.
	 */
	ImageView feedelTable;

	@Before
	public void start() throws IOException {
		// Robolectric's player decodes nothing: it knows only the sound that starts where the asset
		// starts in the package file, 238 s long as on a device; read from elsewhere it won't prepare.
		DataSource.setFileDescriptorTransform((fd, offset) -> "package from " + offset);
		// The start offset must match what the transform above makes of this asset's descriptor;
		// try-with-resources closes it again.
		try (AssetFileDescriptor sound = RuntimeEnvironment.getApplication().getAssets().openFd("feedel1audio.mp3")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("package from " + sound.getStartOffset()),
					new MediaInfo(238000, 0));
		}
		// setup() runs the activity through create, start and resume, so the player is already
		// prepared when a test begins.
		controller = Robolectric.buildActivity(AmahricFeedel.class).setup();
		activity = controller.get();
		feedelTable = activity.findViewById(R.id.FeedelTable);
	}

	@Test
	public void startShowsChartWithHiddenHighlightAndPreparedPlayer() {
		assertTrue(activity.findViewById(R.id.FeedelImage) instanceof ImageView);
		assertAsStarted();
	}

	@Test
	public void touchHighlightsLetterAndPlaysItsSecond() {
		touch(100, 200);
		assertHighlight(90, 135, 178, 1372);
		assertEquals(State.STARTED, shadowOf(activity.mp).getState());
		assertEquals(23000, activity.mp.getCurrentPosition());

		// After 750 ms the delayed stop hides the highlight and leaves the player prepared, not
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		assertEquals(View.INVISIBLE, feedelTable.getVisibility());
		assertEquals(State.PREPARED, shadowOf(activity.mp).getState());
	}

	@Test
	public void secondTouchWithin750MsIsNotCutShortByTheFirstStop() {
		touch(100, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(100, 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(State.STARTED, shadowOf(activity.mp).getState());
		assertEquals(72700, activity.mp.getCurrentPosition());
	}

	@Test
	public void destroyDropsPendingStopAndReleasesPlayer() {
		touch(100, 200);
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
		assertEquals(State.END, shadowOf(activity.mp).getState());
	}

	@Test
	public void lowerBandsCarryRowsOnWithTheirOwnOffsets() {
		touch(100, 600);
		assertHighlight(90, 535, 178, 742);
		assertEquals(72000, activity.mp.getCurrentPosition());
		touch(100, 1000);
		assertHighlight(90, 935, 178, 22);
		assertEquals(128000, activity.mp.getCurrentPosition());
		touch(100, 1500);
		assertHighlight(90, 1435, 178, -878);
		assertEquals(198000, activity.mp.getCurrentPosition());
	}

	@Test
	public void touchRightOf276MovesHighlightLeft() {
		touch(300, 200);
		assertHighlight(225, 135, -542, 1372);
		assertEquals(27000, activity.mp.getCurrentPosition());
	}

	@Test
	public void touchInGapBetweenBandsChangesNothing() {
		touch(100, 500);
		assertAsStarted();
	}

	void touch(float x, float y) {
		// Only ACTION_DOWN is sent, with down and event times of 0.
		activity.findViewById(R.id.FeedelImage)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// the player completes the seek on the main looper; the 750 ms stop stays pending
		shadowOf(Looper.getMainLooper()).idle();
	}

	// hidden highlight at the padding of column 0, row 0, and a player ready for a touch
	void assertAsStarted() {
		assertEquals(View.INVISIBLE, feedelTable.getVisibility());
		assertEquals(538, feedelTable.getPaddingLeft());
		assertEquals(1642, feedelTable.getPaddingTop());
		assertEquals(State.PREPARED, shadowOf(activity.mp).getState());
	}

	/**
	 * The cast holds only while the highlight's parent is an AbsoluteLayout. Otherwise it throws
	 * instead of failing an assertion.
	 */
	void assertHighlight(int x, int y, int paddingLeft, int paddingTop) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) feedelTable.getLayoutParams();
		assertEquals(x, params.x);
		assertEquals(y, params.y);
		assertEquals(paddingLeft, feedelTable.getPaddingLeft());
		assertEquals(paddingTop, feedelTable.getPaddingTop());
		assertEquals(View.VISIBLE, feedelTable.getVisibility());
	}
}
