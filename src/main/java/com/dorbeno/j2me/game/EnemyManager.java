/*
 * Simulates the fish at the current fishing spot: it spawns them with rolled types and weights,
 * moves them, detects when one notices the lure, and runs the bite, the fight on the line and the
 * drawing. initLayout must run before init, because init sizes its parallel per-fish arrays from
 * the static per-spot counts that initLayout sets. Each update call moves every fish through a
 * state number: 0 roaming, 1 biting, 2 hooked, 3 finished and 4 fleeing. During a fight,
 * launchAttack picks a run direction and raises the static gauge, and onKey lets the player lower
 * it; a gauge over 100 frees the fish. Positions and speeds are 16.16 fixed point, and integer
 * parts are taken by shifting the magnitude 16 bits so that negatives truncate toward zero.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.FixedPoint;

import app.ui.Transform3D;
import app.ui.Localizer;
import app.ui.Game;
import app.ui.ImageGroup;

import javax.microedition.lcdui.Graphics;

/**
 * Per-fish data sits in parallel arrays indexed by fish number, all the length init gives them,
 * while the static fields describe the single fish at index current.
 */
final class EnemyManager
{
	/**
	 * Holds x and y per fish; index 2 is never written here, so it stays 0 when the whole array is
	 * passed to projectPoint.
	 */
	int positions[][];
	private int velocities[][];
	private int types[];
	private int detectRange[];
	private int states[];
	private int attackCooldown[];
	private int weights[];
	private int stateTimers[];
	private boolean elite[];
	private int idleTimers[];
	private int moveTimers[];
	private byte mirrored[];
	static int gauge;
	public static int mode = 0;
	/**
	 * Indexed [level][spot], each row holds cumulative percent thresholds per type; init picks the
	 * first type whose threshold exceeds a 0–99 roll.
	 */
	private static final int spawnWeights[][][] = {
		{
			{
				10, 40, 100
			}, {
				0, 30, 100
			}, {
				0, 10, 100
			}, {
				0, 25, 100
			}, {
				0, 10, 100
			}
		}, {
			{
				50, 80, 100
			}, {
				20, 45, 100
			}, {
				10, 40, 100
			}, {
				15, 40, 100
			}, {
				0, 10, 100
			}
		}, {
			{
				70, 95, 100
			}, {
				40, 60, 100
			}, {
				10, 50, 100
			}, {
				30, 60, 100
			}, {
				10, 30, 100
			}
		}
	};
	/**
	 * Minimum and maximum fish count per spot, before the +2 that extra 0 adds.
	 */
	private static final int fishCountRanges[][] = {
		{
			2, 6
		}, {
			4, 6
		}, {
			5, 10
		}, {
			2, 10
		}, {
			5, 10
		}
	};
	/**
	 * Indexed [lureLevel][type], it gives the percent chance that a fish bites; at lure level 4
	 * only type 0 can bite, and at level 0 only type 2 can.
	 */
	private static final int attackChances[][] = {
		{
			0, 0, 100
		}, {
			0, 25, 80
		}, {
			20, 60, 30
		}, {
			50, 60, 0
		}, {
			80, 0, 0
		}
	};
	/**
	 * One countdown shared by all fish, in frames until the hooked fish makes its next run.
	 */
	private int retargetTimer;
	/**
	 * Vector from fish to lure; index 2 is never assigned, so the distance measured in update lies
	 * in the x-y plane.
	 */
	private int offset[] = new int[3];
	/**
	 * Receives the projected point, whose first two entries are read as fixed-point screen
	 * coordinates.
	 */
	private int scratch[] = new int[4];
	public static boolean hooked = false;
	public static boolean biting = false;
	public static int messageTimer = 0;
	/**
	 * kind and current are the type and index of the fish that last bit, and they keep those
	 * values after the fight ends.
	 */
	public static int kind;
	public static int current;
	public static boolean bonusFlag;
	/**
	 * Static, so counts carry over between init calls; a catch decrements the spot's count, and
	 * the next init there makes fewer fish.
	 */
	private static int enemyCounts[] = new int[5];
	public static boolean specialCaught = false;
	/**
	 * Limits each init to one elite fish.
	 */
	private static boolean bonusSpawned = false;
	/**
	 * Animation counter for the marker rings, kept in 0..255.
	 */
	private int phase = 0;
	
	/**
	 * Rolls a fish count for each spot; extra 0 shifts both bounds up by 2, so spot 2's range of
	 * 5..10 becomes 7..12.
	 */
	public static void initLayout()
	{
		for (int i = 0; i < enemyCounts.length; i++)
		{
			int minCount = fishCountRanges[i][0];
			int maxCount = fishCountRanges[i][1];
			if (GameScene.ownedExtras[0])
			{
				minCount += 2;
				maxCount += 2;
			}
			enemyCounts[i] = GameScene.randRange(minCount, maxCount);
		}
	}
	
	/**
	 * Works only while a fish is hooked, and a key counts only if it matches the current run axis
	 * in mode; each accepted press takes 7 off the gauge and cuts that axis's speed to 80%.
	 */
	public final void onKey(int key)
	{
		if (!hooked)
			return;
		switch (mode)
		{
			case 0: // '\0'
				if (key == 16 || key == 8)
				{
					gauge -= 7;
					velocities[current][1] = FixedPoint.mul(velocities[current][1], FixedPoint.parse("0.8"));
				}
				break;
			
			case 1: // '\001'
				if (key == 4)
				{
					gauge -= 7;
					velocities[current][0] = FixedPoint.mul(velocities[current][0], FixedPoint.parse("0.8"));
				}
				break;
			
			case 2: // '\002'
				if (key == 2)
				{
					gauge -= 7;
					velocities[current][0] = FixedPoint.mul(velocities[current][0], FixedPoint.parse("0.8"));
				}
				break;
		}
		// Only the lower bound is clamped here; launchAttack enforces the upper limit of 100.
		if (gauge <= 0)
			gauge = 0;
	}
	
	public final int getWeight()
	{
		if (hooked)
			return weights[current];
		else
			return 0;
	}
	
	/**
	 * Gauge as a fixed-point fraction of 100 (6553600 is 100 << 16); for example, a gauge of 50
	 * gives 0.5.
	 */
	private static int getGaugeValue()
	{
		return FixedPoint.div(gauge < 0 ? -(-gauge << 16) : gauge << 16, 6553600);
	}
	
	/**
	 * The first roll, times 16, sets a band for the type and a second 0–15 roll adds a fine part;
	 * type 1 rolling 7 and 3 gives 7*16+3 = 115, and an unknown type gets only the fine part.
	 */
	public static int rollWeight(int type)
	{
		int base = 0;
		switch (type)
		{
		case 0: // '\0'
			base = GameScene.randRange(13, 20) << 4;
			break;
		
		case 1: // '\001'
			base = GameScene.randRange(5, 12) << 4;
			break;
		
		case 2: // '\002'
			base = GameScene.randRange(1, 4) << 4;
			break;
		}
		return base + GameScene.randRange(0, 15);
	}
	
	/**
	 * Counts the positive entries; a null array gives 0.
	 */
	public static int getCount(int values[])
	{
		int count = 0;
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
				if (values[i] > 0)
					count++;
		}
		return count;
	}
	
	/**
	 * Adds all entries; a null array gives 0.
	 */
	public static int sumWeights(int values[])
	{
		int total = 0;
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
				total += values[i];
		}
		return total;
	}
	
	/**
	 * When the current fish came from an elite spawn, it becomes type 0 with a weight of 560 plus
	 * a 1–15 roll, far above what rollWeight gives type 0.
	 */
	public final void applyLegendaryCatch()
	{
		if (bonusFlag)
		{
			types[current] = 0;
			kind = 0;
			if (bonusFlag)
			{
				weights[current] = 560;
				weights[current] += GameScene.randRange(1, 15);
			}
		}
	}
	
	/**
	 * Rebuilds all per-fish arrays for GameScene.currentSpot; it clears hooked but leaves biting
	 * and the other statics as they were.
	 */
	public final void init()
	{
		int count = enemyCounts[GameScene.currentSpot];
		positions = new int[count][3];
		velocities = new int[count][3];
		types = new int[count];
		detectRange = new int[count];
		states = new int[count];
		attackCooldown = new int[count];
		weights = new int[count];
		stateTimers = new int[count];
		elite = new boolean[count];
		idleTimers = new int[count];
		moveTimers = new int[count];
		mirrored = new byte[count];
		bonusSpawned = false;
		for (int i = 0; i < states.length; i++)
		{
			elite[i] = false;
			// Example with level 0, spot 0 and bounds {10,40,100}: a roll of 5 gives type 0, 25
			// gives type 1 and 70 gives type 2; type 2 is the default if no bound exceeds the
			// roll.
			int roll = GameScene.randRange(0, 99);
			types[i] = 2;
			int bounds[] = spawnWeights[WeighInScreen.level][GameScene.currentSpot];
			for (int t = 0; t < bounds.length; t++)
				if (roll < bounds[t])
				{
					types[i] = t;
					break;
				}
			
			// Marks as elite the first type-0 fish at the legend spot while extra 4 is owned and
			// the special fish has not been caught.
			if (GameScene.ownedExtras[4] && !specialCaught && !bonusSpawned && GameScene.legendSpot == GameScene.currentSpot && types[i] == 0)
			{
				elite[i] = true;
				bonusSpawned = true;
			}
			weights[i] = rollWeight(types[i]);
			// x spawns within ±16, but clampBounds keeps ±14, so a wide spawn is pushed back and
			// turned on its first move.
			positions[i][0] = GameScene.randRange(FixedPoint.parse("-16.0"), FixedPoint.parse("16.0"));
			// Type 0 spawns with y from 2 to 9, the others from -8 to 2.
			if (types[i] == 0)
				positions[i][1] = GameScene.randRange(FixedPoint.parse("2.0"), FixedPoint.parse("9.0"));
			else
				positions[i][1] = GameScene.randRange(FixedPoint.parse("-8.0"), FixedPoint.parse("2.0"));
			velocities[i][0] = GameScene.randRange(FixedPoint.parse("-0.05"), FixedPoint.parse("0.05"));
			velocities[i][1] = GameScene.randRange(FixedPoint.parse("-0.05"), FixedPoint.parse("0.05"));
			// Radius that update compares with the fish-to-lure distance.
			detectRange[i] = FixedPoint.parse("2.0");
			idleTimers[i] = GameScene.randRange(500, 600);
			int sideRoll;
			if ((sideRoll = GameScene.randRange(0, 99)) < 50)
				mirrored[i] = 0;
			else
				mirrored[i] = 1;
		}
		
		// moveTimers start at 0, so each fish picks a new drift on its first update.
		hooked = false;
	}
	
	/**
	 * Raises the gauge by a base amount plus a share based on weight, then sets the speed and axis
	 * of the hooked fish's next run.
	 */
	private void launchAttack(int direction)
	{
		int speed = 0;
		if (gauge > 30)
		{
			int bonus = 8;
			int extra = 0;
			if (!GameScene.pullingFish)
				bonus = 4;
			
		switch (types[current])
		{
			case 0: // '\0'
				// Weight is divided by 336.0 (22020096 is 336 << 16), times a factor, then
				// truncated; for weight 272 with the gauge above 30 while pulling, the bonus is 8
				// + trunc(10*272/336) = 8 + 8 = 16.
				int scaled = FixedPoint.div(weights[current] < 0 ? -(-weights[current] << 16) : weights[current] << 16, 22020096);
				bonus += FixedPoint.mul(FixedPoint.parse("10"), scaled) < 0 ? -(-FixedPoint.mul(FixedPoint.parse("10"), scaled) >> 16) : FixedPoint.mul(FixedPoint.parse("10"), scaled) >> 16;
				break;
			
			case 1: // '\001'
				// Type 1 divides by 208.0 (13631488) and type 2 by 80.0 (5242880), both constants
				// being the value shifted left 16.
				scaled = FixedPoint.div(weights[current] < 0 ? -(-weights[current] << 16) : weights[current] << 16, 13631488);
				bonus += FixedPoint.mul(FixedPoint.parse("9"), scaled) < 0 ? -(-FixedPoint.mul(FixedPoint.parse("9"), scaled) >> 16) : FixedPoint.mul(FixedPoint.parse("9"), scaled) >> 16;
				break;
			
			case 2: // '\002'
				scaled = FixedPoint.div(weights[current] < 0 ? -(-weights[current] << 16) : weights[current] << 16, 5242880);
				bonus += FixedPoint.mul(FixedPoint.parse("7"), scaled) < 0 ? -(-FixedPoint.mul(FixedPoint.parse("7"), scaled) >> 16) : FixedPoint.mul(FixedPoint.parse("7"), scaled) >> 16;
				break;
				default:
					break;
			}
			gauge += bonus;
			// Over 100 the fish breaks free: the gauge is clamped, message 90 is shown, and the
			// fish flees for 30–40 frames; the return skips any new velocity or mode.
			if (gauge > 100)
			{
				gauge = 100;
				GameScreen.sceneController.showMessage(new StringBuffer().append("").append(Localizer.getString(90)).append("").toString());
				states[current] = 4;
				stateTimers[current] = GameScene.randRange(30, 40);
				return;
			}
		} else
		{
			// When the gauge is 30 or less, the increments are smaller and no upper limit is
			// checked.
			int bonus = 5;
			int extra = 0;
			if (!GameScene.pullingFish)
				bonus = 2;
			switch (types[current])
			{
			case 0: // '\0'
				int scaled = FixedPoint.div(weights[current] < 0 ? -(-weights[current] << 16) : weights[current] << 16, 22020096);
				bonus += FixedPoint.mul(FixedPoint.parse("6"), scaled) < 0 ? -(-FixedPoint.mul(FixedPoint.parse("6"), scaled) >> 16) : FixedPoint.mul(FixedPoint.parse("6"), scaled) >> 16;
				break;
			
			case 1: // '\001'
				scaled = FixedPoint.div(weights[current] < 0 ? -(-weights[current] << 16) : weights[current] << 16, 13631488);
				bonus += FixedPoint.mul(FixedPoint.parse("5"), scaled) < 0 ? -(-FixedPoint.mul(FixedPoint.parse("5"), scaled) >> 16) : FixedPoint.mul(FixedPoint.parse("5"), scaled) >> 16;
				break;
			
			case 2: // '\002'
				scaled = FixedPoint.div(weights[current] < 0 ? -(-weights[current] << 16) : weights[current] << 16, 5242880);
				bonus += FixedPoint.mul(FixedPoint.parse("4"), scaled) < 0 ? -(-FixedPoint.mul(FixedPoint.parse("4"), scaled) >> 16) : FixedPoint.mul(FixedPoint.parse("4"), scaled) >> 16;
				break;
				default:
					break;
			}
			gauge += bonus;
		}
	switch (types[current])
	{
		case 0: // '\0'
			// Speed is the base plus 0.05 × gauge/100; for example, type 0 at gauge 50 gives 0.08
			// + 0.025 = 0.105 per update.
			speed = FixedPoint.parse("0.08") + FixedPoint.mul(FixedPoint.parse("0.05"), getGaugeValue());
			break;
		
		case 1: // '\001'
			speed = FixedPoint.parse("0.07") + FixedPoint.mul(FixedPoint.parse("0.05"), getGaugeValue());
			break;
		
		case 2: // '\002'
			speed = FixedPoint.parse("0.04") + FixedPoint.mul(FixedPoint.parse("0.05"), getGaugeValue());
			break;
			default:
				break;
	}
		// Direction 1 runs toward -x (mode 1), 2 toward +x (mode 2) and 0 toward +y (mode 0); any
		// other value leaves the velocity as it was, although the gauge has already risen.
		if (direction == 1)
		{
			velocities[current][0] = -speed;
			velocities[current][1] = 0;
			mode = 1;
		} else
		{
			if (direction == 2)
			{
				velocities[current][0] = speed;
				velocities[current][1] = 0;
				mode = 2;
			} else
			{
				if (direction == 0)
				{
					velocities[current][0] = 0;
					velocities[current][1] = speed;
					mode = 0;
				}
			}
		}
	}
	
	/**
	 * State 3 makes update and render skip the current fish.
	 */
	public final void retreat()
	{
		states[current] = 3;
	}
	
	/**
	 * The starting gauge depends on type: 50 for type 0, 65 for type 1 and 75 for type 2; the
	 * vibration lasts 500 × type, so type 0 gets a zero duration.
	 */
	public final void engage()
	{
		states[current] = 2;
		hooked = true;
	switch (types[current])
	{
		case 0: // '\0'
			gauge = 50;
			break;
		
		case 1: // '\001'
			gauge = 65;
			break;
		
		case 2: // '\002'
			gauge = 75;
			break;
			default:
				break;
	}
		GameScene.rodAngle = FixedPoint.parse("120.0");
		if (MainScreen.soundOn)
			Application.display.vibrate(500 * types[current]);
	}
	
	/**
	 * Advances every fish by one frame according to its state.
	 */
	public final void update()
	{
		for (int i = 0; i < states.length; i++)
		{
			// Lowers the idle timer by the frame's delta, floored at 0.
			idleTimers[i] = FixedPoint.max(0, idleTimers[i] - Application.frameDelta);
		switch (states[i])
		{
			case 0: // '\0'
				move(i);
				clampBounds(i);
				// Every 15–30 updates a roaming fish picks a new drift whose ranges follow kind,
				// the type of the last biter, not the fish's own type.
				if (--moveTimers[i] <= 0)
				{
					moveTimers[i] = GameScene.randRange(15, 30);
					Transform3D.projectPoint(scratch, positions[i]);
					int sx = scratch[0] < 0 ? -(-scratch[0] >> 16) : scratch[0] >> 16;
					int sy = scratch[1] < 0 ? -(-scratch[1] >> 16) : scratch[1] >> 16;
					// 5% chance of particle 6 at the fish's screen point.
					if (GameScene.randRange(0, 99) < 5)
						GameScene.spawnParticle(6, sx, sy);
				switch (kind)
				{
				case 0: // '\0'
					velocities[i][0] = GameScene.randRange(FixedPoint.parse("-0.3"), FixedPoint.parse("0.3"));
					velocities[i][1] = GameScene.randRange(FixedPoint.parse("-0.05"), FixedPoint.parse("0.05"));
					break;
				
				case 1: // '\001'
					velocities[i][0] = GameScene.randRange(FixedPoint.parse("-0.2"), FixedPoint.parse("0.2"));
					velocities[i][1] = GameScene.randRange(FixedPoint.parse("-0.1"), FixedPoint.parse("0.1"));
					break;
				
				case 2: // '\002'
					velocities[i][0] = GameScene.randRange(FixedPoint.parse("-0.1"), FixedPoint.parse("0.1"));
					velocities[i][1] = GameScene.randRange(FixedPoint.parse("-0.1"), FixedPoint.parse("0.1"));
					break;
					default:
						break;
				}
				}
				// Bite checks run only while nothing is hooked or biting; once one fish bites,
				// later fish in the same pass skip this, so only one fish bites at a time.
				if (!hooked && !biting)
				{
					offset[0] = GameScene.lurePos[0] - positions[i][0];
					offset[1] = GameScene.lurePos[1] - positions[i][1];
					// fixed-point distance to the ball; the vector is rescaled before the square root to keep precision or avoid overflow
					long dist2 = ((long) offset[0] * offset[0] >> 16) + ((long) offset[1] * offset[1] >> 16) + ((long) offset[2] * offset[2] >> 16);
					int score;
					// Worked case with an offset of (1.0, 0): dist2 is 65536, which falls in the
					// middle band, so the offset is scaled to 32.0, its square is 1024.0, the
					// square root is 32.0, and >> 5 gives 1.0.
					if (dist2 <= 16L)
						score = 0;
					else
					if (dist2 < 2097152L)
					{
						int scaled[] = {
							offset[0] < 0 ? -(-offset[0] << 5) : offset[0] << 5, offset[1] < 0 ? -(-offset[1] << 5) : offset[1] << 5, offset[2] < 0 ? -(-offset[2] << 5) : offset[2] << 5
						};
						score = FixedPoint.sqrt((int) (((long) scaled[0] * scaled[0] >> 16) + ((long) scaled[1] * scaled[1] >> 16) + ((long) scaled[2] * scaled[2] >> 16))) >> 5;
					}
					else
					if (dist2 > 2147483647L)
					{
						int scaled[] = {
							offset[0] < 0 ? -(-offset[0] >> 8) : offset[0] >> 8, offset[1] < 0 ? -(-offset[1] >> 8) : offset[1] >> 8, offset[2] < 0 ? -(-offset[2] >> 8) : offset[2] >> 8
						};
						score = FixedPoint.sqrt((int) (((long) scaled[0] * scaled[0] >> 16) + ((long) scaled[1] * scaled[1] >> 16) + ((long) scaled[2] * scaled[2] >> 16))) << 8;
					}
					else
						score = FixedPoint.sqrt((int) dist2);
					// A bite needs the fish within detectRange and lurePos[2] equal to 0.
					if (score < detectRange[i] && GameScene.lurePos[2] == 0)
					{
						idleTimers[i] = 2000;
						int roll;
						// For example, at lure level 1 a type-1 fish bites on rolls below 25; an
						// elite fish ignores the table and bites only at lure level 4.
						boolean hit = (roll = GameScene.randRange(0, 99)) < attackChances[GameScene.lureLevel][types[i]];
						if (elite[i])
							hit = GameScene.lureLevel == 4;
						int chance = GameScene.randRange(0, 100);
						// A second 0–100 roll must also be at most 70.
						if (hit && chance <= 70)
						{
							// With the gauge reset to 0, launchAttack takes its low branch, so the
							// gauge becomes just that bonus.
							gauge = 0;
							biting = true;
							if (MainScreen.soundOn)
								Application.display.vibrate(100);
							states[i] = 1;
							kind = types[i];
							current = i;
							launchAttack(GameScene.randRange(0, 2));
							if (elite[i])
								bonusFlag = true;
							else
								bonusFlag = false;
						// Bite window length: 10–15 frames for type 0, 15–20 for type 1 and 20–30
						// for type 2.
						switch (kind)
						{
							case 0: // '\0'
								stateTimers[i] = GameScene.randRange(10, 15);
								break;
							
							case 1: // '\001'
								stateTimers[i] = GameScene.randRange(15, 20);
								break;
							
							case 2: // '\002'
								stateTimers[i] = GameScene.randRange(20, 30);
								break;
								default:
									break;
						}
							// The biting fish darts off at five times the run speed.
							velocities[i][0] = FixedPoint.mul(velocities[i][0], FixedPoint.parse("5.0"));
							velocities[i][1] = FixedPoint.mul(velocities[i][1], FixedPoint.parse("5.0"));
							Game.onFishBite();
						}
					}
				}
				break;

			case 1: // '\001'
			{
				// A biting fish drags the lure along with it.
				GameScene.lineActive = true;
				move(i);
				clampBounds(i);
				GameScene.lurePos[0] = positions[i][0];
				GameScene.lurePos[1] = positions[i][1];
				// If the window runs out before engage is called, the fish gets away: it flees at
				// triple speed and messageTimer is set to 1000.
				if (--stateTimers[i] < 0)
				{
					biting = false;
					messageTimer = 1000;
					launchAttack(GameScene.randRange(0, 2));
					velocities[i][0] = FixedPoint.mul(velocities[i][0], FixedPoint.parse("3.0"));
					velocities[i][1] = FixedPoint.mul(velocities[i][1], FixedPoint.parse("3.0"));
					states[i] = 4;
					stateTimers[i] = GameScene.randRange(30, 40);
					break;
				}
				// During the last 20 frames it slows by 10% per frame.
				if (stateTimers[i] < 20)
				{
					velocities[i][0] = FixedPoint.mul(velocities[i][0], FixedPoint.parse("0.9"));
					velocities[i][1] = FixedPoint.mul(velocities[i][1], FixedPoint.parse("0.9"));
				}
				break;
			}

			case 2: // '\002'
			{
				// When the countdown expires, a new run starts; if that pushes the gauge over 100,
				// the fish is now in state 4 and the rest of this frame is skipped.
				if (--retargetTimer < 0)
				{
					switch (kind)
					{
					case 0: // '\0'
						retargetTimer = GameScene.randRange(28, 30);
						break;
					case 1: // '\001'
						retargetTimer = GameScene.randRange(31, 35);
						break;
					case 2: // '\002'
						retargetTimer = GameScene.randRange(36, 40);
						break;
					default:
						break;
					}
					launchAttack(GameScene.randRange(0, 2));
					if (states[i] != 2)
						break;
				}
				{
					// Integer y distance from the aim point, truncated toward zero; its bands
					// decide the catch and the particle feedback.
					int gfxDist = positions[i][1] - GameScene.aimPos[1] < 0 ? -(-(positions[i][1] - GameScene.aimPos[1]) >> 16) : positions[i][1] - GameScene.aimPos[1] >> 16;
				Transform3D.projectPoint(scratch, positions[i]);
				int sx = scratch[0] < 0 ? -(-scratch[0] >> 16) : scratch[0] >> 16;
				int sy = scratch[1] < 0 ? -(-scratch[1] >> 16) : scratch[1] >> 16;
				int extraDelay = 0;
				// When the gauge is 20 or less, every particle cooldown is 3 frames longer.
				if (gauge <= 20)
					extraDelay = 3;
				// At 8 or more units below the aim point the fish is landed: catchFish runs, the
				// fish is finished, and the spot's count drops without going below 0.
				if (gfxDist <= -8)
				{
					GameScreen.sceneController.catchFish();
					states[i] = 3;
					if (enemyCounts[GameScene.currentSpot] > 0)
						enemyCounts[GameScene.currentSpot]--;
					break;
				}
				else if (gfxDist <= 2)
				{
					// Within 2 units, particle 4 appears every frame and particles 2 and 3 appear
					// on each cooldown.
					GameScene.spawnParticle(4, 0, 0);
					if (--attackCooldown[i] <= 0)
					{
						attackCooldown[i] = GameScene.randRange(extraDelay + 10, extraDelay + 15);
						GameScene.spawnParticle(2, sx, sy);
						GameScene.spawnParticle(3, sx, sy);
					}
				} else if (gfxDist <= 10)
				{
					// Within 10 units, one of particles 2 or 3 appears at random on each cooldown.
					if (--attackCooldown[i] <= 0)
					{
						attackCooldown[i] = GameScene.randRange(extraDelay + 10, extraDelay + 15);
						if (GameScene.randRange(0, 10) < 5)
							GameScene.spawnParticle(2, sx, sy);
						else
							GameScene.spawnParticle(3, sx, sy);
					}
				} else if (gfxDist <= 13)
				{
					// Within 13 units particle 1 appears; this band and the farther one also call
					// removeLureEffects.
					if (--attackCooldown[i] <= 0)
					{
						attackCooldown[i] = GameScene.randRange(extraDelay + 15, extraDelay + 20);
						GameScene.spawnParticle(1, sx, sy);
					}
					GameScene.removeLureEffects();
				} else
				{
					if (--attackCooldown[i] <= 0)
					{
						attackCooldown[i] = GameScene.randRange(extraDelay + 10, extraDelay + 15);
						GameScene.spawnParticle(0, sx, sy);
					}
					GameScene.removeLureEffects();
				}
				// The lure keeps following the hooked fish.
				move(i);
				clampBounds(i);
				GameScene.lurePos[0] = positions[i][0];
				GameScene.lurePos[1] = positions[i][1];
				break;
				}
			}

			// Finished fish do nothing and are not drawn.
			case 3: // '\003'
				break;
			
			// A fleeing fish drifts until its timer drops below 0, then roams again and can bite
			// again.
			case 4: // '\004'
				move(i);
				clampBounds(i);
				if (--stateTimers[i] < 0)
				{
					states[i] = 0;
					break;
				}
				if (stateTimers[i] < 20)
				{
					velocities[i][0] = FixedPoint.mul(velocities[i][0], FixedPoint.parse("0.9"));
					velocities[i][1] = FixedPoint.mul(velocities[i][1], FixedPoint.parse("0.9"));
				}
				break;
			}
		}
		
	}
	
	/**
	 * Gives the same outcome as an overflowing gauge in launchAttack: message 90 and 30–40 frames
	 * of fleeing; hooked is not changed here.
	 */
	public final void escape()
	{
		GameScreen.sceneController.showMessage(new StringBuffer().append("").append(Localizer.getString(90)).append("").toString());
		states[current] = 4;
		stateTimers[current] = GameScene.randRange(30, 40);
	}
	
	/**
	 * Keeps x within ±14.0 (917504 is 14 << 16) and bounces the fish by negating its velocity.
	 */
	private void clampBounds(int i)
	{
		if (positions[i][0] < -917504)
		{
			positions[i][0] = -917504;
			velocities[i][0] = -velocities[i][0];
		}
		if (positions[i][0] > 917504)
		{
			positions[i][0] = 917504;
			velocities[i][0] = -velocities[i][0];
		}
		// The upper limit for y is 16.0 (1048576); a fish fighting on the line that reaches it is
		// lost, with state 3 and message 90.
		if (positions[i][1] > 1048576)
		{
			positions[i][1] = 1048576;
			velocities[i][1] = -velocities[i][1];
			if (hooked && states[i] == 2)
			{
				states[i] = 3;
				GameScreen.sceneController.showMessage(new StringBuffer().append("").append(Localizer.getString(90)).append("").toString());
			}
		}
		// The lower limit of -10.0 (655360 is 10 << 16) holds only while nothing is hooked, so
		// reeling can pull a fish past it toward the catch threshold.
		if (!hooked && positions[i][1] < -655360)
		{
			positions[i][1] = -655360;
			velocities[i][1] = -velocities[i][1];
		}
	}
	
	/**
	 * One step per call; the velocity is not scaled by the frame delta.
	 */
	private void move(int i)
	{
		positions[i][0] += velocities[i][0];
		positions[i][1] += velocities[i][1];
	}
	
	/**
	 * phase advances by 10 each frame, modulo 256; only fish in states 0, 1 and 4 are drawn, so
	 * hooked and finished fish are not.
	 */
	public final void render(Graphics g)
	{
		phase += 10;
		if (phase > 255)
			phase -= 256;
		for (int i = 0; i < states.length; i++)
		{
			switch (states[i])
			{
			case 0: // '\0'
			case 1: // '\001'
			case 4: // '\004'
				Transform3D.projectPoint(scratch, positions[i]);
				int sx = scratch[0] < 0 ? -(-scratch[0] >> 16) : scratch[0] >> 16;
				int sy = scratch[1] < 0 ? -(-scratch[1] >> 16) : scratch[1] >> 16;
				// The layer comes from the projected screen y against scaled thresholds; anything
				// below 320 scaled falls back to layer 0.
				int layer = 0;
				if (sy <= Game.scaleY(150))
					layer = 0;
				else
				if (sy <= Game.scaleY(190))
					layer = 1;
				else
				if (sy <= Game.scaleY(200))
					layer = 2;
				else
				if (sy <= Game.scaleY(320))
					layer = 3;
				// A mirrored frame is shifted left by its width, so sx becomes its right edge.
				if (mirrored[i] == 0)
					GameScreen.fishInWaterAnim.drawFrame(g, layer, sx, sy);
				else
					GameScreen.fishInWaterAnim.drawFrame(g, layer, sx - GameScreen.fishInWaterAnim.frameWidth(layer), sy);
				// Extra 3 marks type-0 fish with a dot and a pulsing ring.
				if (GameScene.ownedExtras[3] && types[i] == 0)
				{
					// When ImageGroup flags the clip as dirty, it is reset to twice the screen
					// size before drawing the markers.
					if (ImageGroup.clipDirty)
					{
						g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
						ImageGroup.clipDirty = false;
					}
					g.setColor(0xc36800);
					g.fillRect(sx - 1, sy - 1, 3, 3);
					// The ring radius is 2 + trunc(3.0 × sin(phase)), where 196608 is 3 << 16.
					int bump = FixedPoint.mul(196608, FixedPoint.sin(phase < 0 ? -(-phase << 16) : phase << 16));
					int radius = 2 + (bump < 0 ? -(-bump >> 16) : bump >> 16);
					g.setColor(0xa1ed63);
					g.drawArc(sx - radius, sy - radius, radius << 1, radius << 1, 0, 360);
				}
				// Extra 4 marks the elite fish while the special fish has not been caught.
				if (GameScene.ownedExtras[4] && elite[i] && !specialCaught)
				{
					if (ImageGroup.clipDirty)
					{
						g.setClip(0, 0, Game.screenWidth << 1, Game.screenHeight << 1);
						ImageGroup.clipDirty = false;
					}
					g.setColor(0xba69d5);
					g.fillRect(sx - 1, sy - 1, 3, 3);
					int bump = FixedPoint.mul(196608, FixedPoint.sin(phase < 0 ? -(-phase << 16) : phase << 16));
					int radius = 2 + (bump < 0 ? -(-bump >> 16) : bump >> 16);
					g.setColor(0xa2e8f2);
					g.drawArc(sx - radius, sy - radius, radius << 1, radius << 1, 0, 360);
				}
				break;
				default:
					break;
			}
		}
		
	}
}
