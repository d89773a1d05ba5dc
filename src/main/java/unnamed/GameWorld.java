/*
 * Runs one level of a rotating circular arena, in fixed point with 10 fraction bits. parseLevel
 * fills static tables of bodies, walls, circle walls, containers, doors, hooks and spawners from
 * text lines, and update then advances them once per tick. Each tick moves bodies under gravity or
 * turns the whole layout, settles overlaps over fifteen collision passes that record contacts on
 * the last one, and then judges groups, duels, spawning, removal and the win, loss or timeout
 * state. render draws the world for the current GameCanvas.state and drives the sprite slides that
 * the layout methods set up. Most state is static and shared with GameCanvas and the level
 * classes, so one level is live at a time.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameWorld {
	public GameCanvas game;
	/**
	 * Set by every layout method and cleared by render once the sprite slide ends; while it is
	 * true, render steps the sprites and paints the game-state overlay.
	 */
	public static boolean introPending = true;
	/**
	 * Win rule chosen in advanceTurn: 0 judges the counts of types 0 to 3, 1 judges containers;
	 * parseLevel reads it from the level header.
	 */
	public static int levelMode = 0;
	/**
	 * Screen centre, used as the drawing offset for world coordinates, whose arena centre is 0,0
	 * for the clamp and all rotations.
	 */
	public static int cameraX = 0, cameraY = 0;
	/**
	 * Radius of the circular arena in fixed point: 110 << 10 = 112640. resolveCollisions pulls
	 * back any body whose centre lies beyond this minus its own radius.
	 */
	public static long arenaLimit = 0;
	/**
	 * Absolute angle applied to each fixed piece's stored origin while the arena turns; bodies use
	 * the per-tick turnSpeed instead.
	 */
	public static int arenaAngle = 0;
	/**
	 * Angle step per tick; zero means the arena is still and gravity acts along each body's
	 * direction.
	 */
	public static int turnSpeed = 0;
	public static int maxTurnSpeed = 10;
	public static int speedStep = 1;
	public static int startTurnSpeed = 2;
	public static int turnStepDelay = 250;
	/**
	 * Fixed-point gravity; parseLevel sets it from the header as a whole number shifted left by
	 * 10.
	 */
	public static long gravity = 0;
	/**
	 * Packed as 0xRRGGBB by parseLevel from three header components.
	 */
	public static int bgColor = 0xffffff;
	public static final int[] palette = {0xB4282A, 0xB1DF23, 0x0093F7, 0xF9D926, 0xE45A03, 0xBADEF2, 0x808080, 0xAD4CF1, 0x46697C, 0x000000};
	/**
	 * Live bodies occupy indices 0 to unitCount - 1; removeDeadUnits compacts the array so this
	 * holds after removals.
	 */
	public static Body[] units = new Body[16];
	public static int unitCount = 0;
	/**
	 * Index of the collision pass in progress, 0 to 14; resolveCollisions does different work on
	 * odd passes, even passes and the last pass.
	 */
	public int step = 0;
	/**
	 * Current count per body type; savedTypeCounts holds the counts taken when parseLevel reached
	 * END, and advanceTurn compares the two.
	 */
	public static int[] typeCounts = new int[15];
	public static int[] savedTypeCounts = new int[15];
	/**
	 * Size of the most recent connected group found per type by resolveGroups.
	 */
	public static int[] groupSizes = new int[15];
	/**
	 * Scratch values reused across passes instead of being allocated for each contact.
	 */
	public long contactDist = 0;
	public long endDist = 0;
	public long sideDist = 0;
	public long[] pushVector = {0, 0};
	public long[] tmpPoint = {0, 0};
	/**
	 * Symmetric contact matrix indexed by body; pairs are set to 1 only on the last pass, and
	 * resolveGroups and resolveDuels read it.
	 */
	public static int[][] contacts = new int[16][16];
	/**
	 * Per-body mark for the group search; moveUnits clears it at the start of each tick.
	 */
	public static boolean[] visited = new boolean[16];
	/**
	 * True when groups or duels changed any body this tick; dead bodies are removed only in a tick
	 * where it stays false.
	 */
	public static boolean changed = false;
	/**
	 * Fixed capacities: 32 walls, 16 circle walls and 4 each of containers, doors, hooks and
	 * spawners, all filled from index 0 by parseLevel.
	 */
	public static Segment[] walls = new Segment[32];
	public static int wallCount = 0;
	public static CircleBody[] circleWalls = new CircleBody[16];
	public static int circleWallCount = 0;
	public static BoundaryZone[] containers = new BoundaryZone[4];
	public static int containerCount = 0;
	public static Crosshair[] doors = new Crosshair[4];
	public static int doorCount = 0;
	public static TargetLock[] hooks = new TargetLock[4];
	public static int hookCount = 0;
	public static Token[] spawners = new Token[4];
	public static int spawnerCount = 0;
	public String levelLabel = "";
	public StringBuffer readBuffer = new StringBuffer(16);

	/**
	 * Resets the arena radius to 112640 and gravity to 5 << 10 = 5120 before any level is parsed,
	 * and centres the camera on the screen.
	 */
	public GameWorld(GameCanvas c) {
		this.game = c;
		turnSpeed = 0;
		arenaLimit = 110L << 10;
		gravity = 5L << 10;
		cameraX = GameCanvas.screenWidth >> 1;
		cameraY = GameCanvas.screenHeight >> 1;
		layoutTitleMenu();
	}

	/**
	 * Moves first, then runs fifteen collision passes so deep overlaps settle in small steps, then
	 * applies the turn rules, which rely on the contacts recorded in the final pass.
	 */
	public final void update() {
		moveUnits();
		for (step = 0; step < 15; step++) {
			resolveCollisions();
		}
		advanceTurn();
	}

	/**
	 * Sets slide targets for sprites 3, 4 and 5: 3 left of the screen, 5 right of it and 4 below
	 * the bottom edge of a 320 by 240 screen; render moves the sprites toward these while
	 * introPending holds.
	 */
	private void layoutTitleMenu() {
		introPending = true;

		GameCanvas.spriteTargetX[3] = -GameRenderer.imageWidths[11];
		GameCanvas.spriteTargetY[3] = 150;

		GameCanvas.spriteTargetX[4] = 160;
		GameCanvas.spriteTargetY[4] = 240 + GameCanvas.spriteHeight[4];

		GameCanvas.spriteTargetX[5] = 320 + GameRenderer.imageWidths[11];
		GameCanvas.spriteTargetY[5] = 150;
	}

	/**
	 * Targets sprites 3, 4 and 5 in a row at y 150, at x 50, 160 and 270.
	 */
	public final void layoutSelectMenu() {
		introPending = true;

		GameCanvas.spriteTargetX[3] = 50;
		GameCanvas.spriteTargetY[3] = 150;

		GameCanvas.spriteTargetX[4] = 160;
		GameCanvas.spriteTargetY[4] = 150;

		GameCanvas.spriteTargetX[5] = 270;
		GameCanvas.spriteTargetY[5] = 150;
	}

	/**
	 * Starts panel 7 just above the top and panel 8 at the bottom edge, then targets them stacked
	 * and centred vertically. With heights 80 and 60, panel 7 targets (240 - 140) / 2 = 50 and
	 * panel 8 targets 50 + 80 = 130.
	 */
	private static void layoutResultPanel() {
		introPending = true;

		GameCanvas.spriteY[7] = -GameCanvas.spriteHeight[7];
		GameCanvas.spriteTargetY[7] = (240 - GameCanvas.spriteHeight[7] - GameCanvas.spriteHeight[8]) / 2;

		GameCanvas.spriteY[8] = 240;
		GameCanvas.spriteTargetY[8] = GameCanvas.spriteTargetY[7] + GameCanvas.spriteHeight[7];
	}

	/**
	 * Slides both panels down, 7 to the bottom edge and 8 just below it, so they stay stacked as
	 * they leave.
	 */
	public final void layoutPanelsOut() {
		introPending = true;

		GameCanvas.spriteTargetY[7] = 240;
		GameCanvas.spriteTargetY[8] = 240 + GameCanvas.spriteHeight[7];
	}

	/**
	 * Sends sprites 4 and 6 off the left and right edges and brings in panels 7 and 8 the same way
	 * layoutResultPanel does.
	 */
	public static void layoutLevelIntro() {
		introPending = true;

		GameCanvas.spriteTargetX[4] = -GameRenderer.imageWidths[11];
		GameCanvas.spriteTargetY[4] = 150;

		GameCanvas.spriteTargetX[6] = 320 + GameRenderer.imageWidths[11];
		GameCanvas.spriteTargetY[6] = 150;

		GameCanvas.spriteY[7] = -GameCanvas.spriteHeight[7];
		GameCanvas.spriteTargetY[7] = (240 - GameCanvas.spriteHeight[7] - GameCanvas.spriteHeight[8]) / 2;

		GameCanvas.spriteY[8] = 240;
		GameCanvas.spriteTargetY[8] = GameCanvas.spriteTargetY[7] + GameCanvas.spriteHeight[7];
	}

	/**
	 * Fixed pieces are turned from their stored origins by the absolute arenaAngle, so no rounding
	 * builds up, while bodies are turned step by step by turnSpeed from wherever the collisions
	 * left them.
	 */
	private static void moveUnits() {
		// Still arena: gravity is scaled by each body's direction, and the shift drops the extra
		// 10 fraction bits from the product.
		if (turnSpeed == 0)
			for (int i = 0; i < unitCount; ++i) {
				visited[i] = false;
				// Only states 0 and 1 fall; state 2 bodies keep their place, and the collision
				// passes treat them as immovable.
				if ((units[i].state == 0) || (units[i].state == 1)) {
					units[i].position[1] = units[i].position[1] - ((gravity * units[i].direction) >> 10);
				}
			}
		else {
			for (int i = 0; i < unitCount; ++i) {
				visited[i] = false;
				// While turning, type 8 bodies do not fall and all others fall at a quarter of
				// gravity.
				if ((units[i].type != 8) && ((units[i].state == 0) || (units[i].state == 1))) {
					units[i].position[1] = units[i].position[1] - (gravity / 4);
				}
			}
			for (int i = 0; i < containerCount; ++i) {
				containers[i].updatePosition(arenaAngle);
			}
			for (int i = 0; i < wallCount; ++i) {
				walls[i].rotate(arenaAngle);
			}
			for (int i = 0; i < circleWallCount; ++i) {
				circleWalls[i].position = FixedMath.rotateVector(circleWalls[i].prevPosition[0], circleWalls[i].prevPosition[1], arenaAngle);
			}
			for (int i = 0; i < spawnerCount; ++i) {
				spawners[i].rotate(arenaAngle);
			}
			for (int i = 0; i < hookCount; ++i) {
				hooks[i].position = FixedMath.rotateVector(hooks[i].origin[0], hooks[i].origin[1], arenaAngle);
			}
			for (int i = 0; i < unitCount; ++i) {
				// State 2 bodies turn with the arena even though they do not fall.
				if ((units[i].state == 0) || (units[i].state == 1) || (units[i].state == 2)) {
					units[i].position = FixedMath.rotateVector(units[i].position[0], units[i].position[1], turnSpeed);
				}
			}
		}
		ParticlePool.update();
	}

	/**
	 * One relaxation pass. For each body not in state -2 it separates overlapping bodies, keeps
	 * the body inside the arena, then pushes it out of walls on odd passes and out of circle walls
	 * on even passes; the last pass, 14, does both and also records contacts and tries hooks.
	 */
	private void resolveCollisions() {
		for (int i = 0; i < unitCount; ++i) {
			if (units[i].state != -2) {
				// Every pair involving this body is cleared before it is tested again, so after
				// pass 14 the matrix holds only contacts found in that pass.
				contacts[i][i] = 1;
				for (int j = 0; j < unitCount; ++j) {
					if (i != j) {
						contacts[i][j] = 0;
						contacts[j][i] = 0;
						// A cheap box test comes first; the squared distance is then compared with
						// the squared sum of radii, so a square root is taken only for real
						// overlaps.
						if (overlapsUnit(units[i], units[j])) {
							contactDist = FixedMath.distanceSq(units[i].position[0], units[i].position[1], units[j].position[0], units[j].position[1]);
							if (contactDist < FixedMath.square(units[i].radius + units[j].radius)) {
								// Penetration depth is the sum of radii minus the centre distance.
								// Example: radii 10240 and 10240 with centres 15360 apart give
								// 5120.
								contactDist = units[i].radius + units[j].radius - FixedMath.sqrt(contactDist);
								pushVector = FixedMath.normalize(units[j].position[0] - units[i].position[0], units[j].position[1] - units[i].position[1]);
								// A state 2 body does not move, so the other body takes the whole
								// depth; otherwise each moves half of it, in opposite directions
								// along the unit vector from i to j.
								if (units[i].state == 2) {
									units[j].move(pushVector[0], pushVector[1], contactDist);
								} else if (units[j].state == 2) {
									units[i].move(pushVector[0], pushVector[1], -contactDist);
								} else {
									units[i].move(pushVector[0], pushVector[1], -contactDist / 2);
									units[j].move(pushVector[0], pushVector[1], contactDist / 2);
								}
							}
							// Contacts are recorded only on the final pass, once positions are
							// settled: types 0 to 3 link only to their own type, types 4 and 5
							// link only to the other of the two, and a type 8 body dies on
							// touching anything except types 7 and 8.
							if (step == 14) {
								switch (units[i].type) {
									case 0:
									case 1:
									case 2:
									case 3:
										if ((units[i].type == units[j].type) && (contactDist <= FixedMath.square(units[i].radius + units[j].radius + (3 << 10)))) {
											contacts[i][j] = 1;
											contacts[j][i] = 1;
										}
										break;
									case 4:
									case 5:
										if ((units[i].type != units[j].type) && ((units[j].type == 4) || (units[j].type == 5)) && (contactDist <= FixedMath.square(units[i].radius + units[j].radius))) {
											contacts[i][j] = 1;
											contacts[j][i] = 1;
										}
										break;
									case 8:
										if ((units[j].type != 8) && (units[j].type != 7) && (contactDist <= FixedMath.square(units[i].radius + units[j].radius))) {
											units[i].die(System.currentTimeMillis());
										}
										break;
								}
							}
						}
					}
				}
				// If the centre lies outside the circle of radius arenaLimit minus the body
				// radius, it is placed on that circle along its direction from the origin; the
				// shift by 10 removes the fixed-point scale of the unit vector.
				if (FixedMath.distanceSq(0, 0, units[i].position[0], units[i].position[1]) > FixedMath.square(arenaLimit - units[i].radius)) {
					pushVector = FixedMath.normalize(units[i].position[0], units[i].position[1]);
					units[i].setPosition((pushVector[0] * (arenaLimit - units[i].radius)) >> 10, (pushVector[1] * (arenaLimit - units[i].radius)) >> 10);
				}
				// checkCollision fills collisionFlags for this body, and the two loops below read
				// those flags, so it has to run before them on the same passes.
				if ((step == 14) || (step % 2 == 1)) {
					for (int j = 0; j < wallCount; ++j) {
						if (walls[j].solid) {
							units[i].checkCollision(walls[j]);
						}
					}
				}
				if ((step == 14) || (step % 2 == 1)) {
					for (int j = 0; j < wallCount; ++j) {
						if (walls[j].solid) {
							// Flag 1 is a contact with the wall face: the body moves along the
							// wall normal by its radius minus the distance, which is compared with
							// scaledRadius before its square root is taken.
							if (units[i].collisionFlags[j] == 1) {
								contactDist = FixedMath.bodySegmentDistance(units[i], walls[j]);
								if (contactDist < units[i].scaledRadius) {
									contactDist = FixedMath.sqrt(contactDist);
									tmpPoint = walls[j].getNormal(units[i].position[0], units[i].position[1]);
									units[i].move(tmpPoint[0], tmpPoint[1], units[i].radius - contactDist);
								}
							}
						}
					}
				}
				if ((step == 14) || (step % 2 == 1)) {
					for (int j = 0; j < wallCount; ++j) {
						if (walls[j].solid) {
							// Flags 2 and 3 are contacts at the start or end point: the body is
							// pushed straight away from that point until it sits one radius from
							// it.
							if (units[i].collisionFlags[j] == 2) {
								endDist = FixedMath.distanceSq(units[i].position[0], units[i].position[1], walls[j].start[0], walls[j].start[1]);
								endDist = FixedMath.sqrt(endDist);
								tmpPoint = FixedMath.normalize(units[i].position[0] - walls[j].start[0], units[i].position[1] - walls[j].start[1]);
								units[i].move(tmpPoint[0], tmpPoint[1], units[i].radius - endDist);
							} else if (units[i].collisionFlags[j] == 3) {
								sideDist = FixedMath.distanceSq(units[i].position[0], units[i].position[1], walls[j].end[0], walls[j].end[1]);
								sideDist = FixedMath.sqrt(sideDist);
								tmpPoint = FixedMath.normalize(units[i].position[0] - walls[j].end[0], units[i].position[1] - walls[j].end[1]);
								units[i].move(tmpPoint[0], tmpPoint[1], units[i].radius - sideDist);
							}
						}
					}
				}
				// Circle walls alternate with straight walls, running on even passes and the last;
				// the push restores a gap equal to both radii.
				if ((step == 14) || (step % 2 == 0)) {
					for (int j = 0; j < circleWallCount; ++j) {
						long circleDist;
						if (overlapsCircle(units[i], circleWalls[j])) {
							if ((circleDist = FixedMath.distanceSq(units[i].position[0], units[i].position[1], circleWalls[j].position[0], circleWalls[j].position[1])) < FixedMath.square(units[i].radius + circleWalls[j].radius)) {
								circleDist = FixedMath.sqrt(circleDist);
								tmpPoint = circleWalls[j].normalizeOffset(units[i].position[0], units[i].position[1]);
								units[i].move(tmpPoint[0], tmpPoint[1], units[i].radius + circleWalls[j].radius - circleDist);
							}
						}
					}
				}
				// On the last pass a body not yet hooked tries the hooks in order and stops at the
				// first whose updateLock accepts index i, so this loop locks it to at most one
				// hook.
				if ((step == 14) && (!units[i].hooked)) {
					for (int j = 0; (j < hookCount); ++j) {
						if ((overlapsHook(units[i], hooks[j])) && (hooks[j].updateLock(i))) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the rules after movement: groups for types 0 to 3, duels for types 4 and 5,
	 * spawners, removal of dead bodies, the level-mode verdict, and last the time limit, so a
	 * timeout replaces any state set earlier in the same tick.
	 */
	private void advanceTurn() {
		changed = false;
		if ((typeCounts[0] + typeCounts[1] + typeCounts[2] + typeCounts[3]) != 0) {
			changed = resolveGroups();
		}
		if ((typeCounts[4] + typeCounts[5]) != 0) {
			// resolveDuels is called before the ||, so it runs even when groups already reported a
			// change.
			changed = (resolveDuels() || changed);
		}
		for (int i = 0; i < spawnerCount; ++i) {
			// Spawners run only while fewer than 16 bodies exist and their value is not negative.
			if ((unitCount < 16) && (spawners[i].value >= 0)) {
				spawners[i].update();
			}
		}
		// Removal waits for a tick in which neither groups nor duels changed anything.
		if (!changed) {
			removeDeadUnits();
		}
		switch (levelMode) {
			case 0:
				// Mode 0 ends once types 0 to 3 are gone or the level began with none of them. It
				// stays open while any type 4 or 5 remains, or while type 6 remains in a level
				// that began without types 0 to 3; otherwise the level finishes as state 17.
				if (((savedTypeCounts[0] == 0)
						&& (savedTypeCounts[1] == 0)
						&& (savedTypeCounts[2] == 0)
						&& (savedTypeCounts[3] == 0))
						|| ((typeCounts[0] == 0)
						&& (typeCounts[1] == 0)
						&& (typeCounts[2] == 0)
						&& (typeCounts[3] == 0))) {
					if ((typeCounts[4] != 0) || (typeCounts[5] != 0) || (((typeCounts[6] != 0))
							&& (savedTypeCounts[0] == 0) && (savedTypeCounts[1] == 0)
							&& (savedTypeCounts[2] == 0) && (savedTypeCounts[3] == 0))) {
						break;
					}
					GameCanvas.state = 17;
					finishLevel();
					if (GameCanvas.soundEnabled) {
						game.sound.playMidi(1, 1);
					}
					break;
				}
				// If not, any type 0 to 3 whose count is nonzero but differs from its start count
				// ends play as state 18, stopping turning and the clock. Example: three of type 1
				// at the start and two now gives 18.
				if (((typeCounts[0] != 0) && (typeCounts[0] != savedTypeCounts[0]) || (typeCounts[1] != 0) && (typeCounts[1] != savedTypeCounts[1]))
						|| ((typeCounts[2] != 0) && (typeCounts[2] != savedTypeCounts[2]) || (typeCounts[3] != 0) && (typeCounts[3] != savedTypeCounts[3]))) {
					GameCanvas.state = 18;
					GameCanvas.turningLeft = false;
					GameCanvas.turningRight = false;
					GameCanvas.stopWatch.stop();

					layoutResultPanel();
					if (GameCanvas.soundEnabled) {
						game.sound.playMidi(2, 1);
					}
				}
				break;
			case 1:
				// Mode 1 assumes state 17 and lets each container overrule it. With no spawners
				// left, a container needing more hits than the remaining count of its colour gives
				// 18 and stops the loop; an untriggered container gives 24 in editor mode or 16
				// otherwise, and play goes on.
				GameCanvas.state = 17;
				for (int i = 0; i < containerCount; ++i) {
					if ((spawnerCount == 0) && (containers[i].minHits > typeCounts[containers[i].colorIndex])) {
						GameCanvas.state = 18;
						GameCanvas.turningLeft = false;
						GameCanvas.turningRight = false;
						GameCanvas.stopWatch.stop();
						layoutResultPanel();
						if (GameCanvas.soundEnabled) {
							game.sound.playMidi(2, 1);
						}
						break;
					}
					if (!containers[i].isTriggered(units, unitCount)) {
						if (GameCanvas.editorMode) {
							GameCanvas.state = 24;
						} else {
							GameCanvas.state = 16;
						}
					}
				}
				// The level is finished only if no container changed the state away from 17.
				if (GameCanvas.state == 17) {
					finishLevel();
					if (GameCanvas.soundEnabled) {
						game.sound.playMidi(1, 1);
					}
				}
				break;
		}
		// Running past timeLimit gives state 19.
		if (GameCanvas.stopWatch.getElapsed() > GameCanvas.timeLimit) {
			GameCanvas.state = 19;
			GameCanvas.stopWatch.stop();
			layoutResultPanel();
			if (GameCanvas.soundEnabled) {
				game.sound.playMidi(2, 1);
			}
		}
	}

	/**
	 * Freezes the clock, records and formats the time, scores it, stores any new best, then grants
	 * trophies and saves them. Score is (91000 - time) / 100, floored at 0: a time of 50000 scores
	 * 410 and earns 4 stars, since it is under 56000 but not under 46000.
	 */
	public final void finishLevel() {
		GameCanvas.stopWatch.stop();
		GameCanvas.lastTime = GameCanvas.stopWatch.getElapsed();
		GameCanvas.lastTimeText = GameCanvas.stopWatch.format(4);

		layoutResultPanel();

		GameCanvas.score = Math.max(0, 91000 - (int) GameCanvas.lastTime) / 100;

		if (GameCanvas.lastTime < 46000) {
			GameCanvas.stars = 5;
		} else if (GameCanvas.lastTime < 56000) {
			GameCanvas.stars = 4;
		} else if (GameCanvas.lastTime < 66000) {
			GameCanvas.stars = 3;
		} else if (GameCanvas.lastTime < 91000) {
			GameCanvas.stars = 2;
		} else {
			GameCanvas.stars = 1;
		}

		// A score equal to the best also replaces it, refreshing the stored time and stars, and
		// the totals are summed again before saving.
		if (GameCanvas.score >= GameCanvas.bestScores[GameCanvas.currentLevel]) {
			GameCanvas.bestTimes[GameCanvas.currentLevel] = GameCanvas.lastTime;
			GameCanvas.bestScores[GameCanvas.currentLevel] = GameCanvas.score;
			GameCanvas.bestStars[GameCanvas.currentLevel] = GameCanvas.stars;
			GameCanvas.scoreTotal = RandomUtil.sum(GameCanvas.bestScores);
			GameCanvas.starTotal = RandomUtil.sum(GameCanvas.bestStars);
			GameCanvas.saveScores();
		}

		GameCanvas.completedLevels = GameCanvas.countCompletedLevels();
		GameCanvas.fiveStarLevels = GameCanvas.countFiveStarLevels();

		// Each of the 25 trophies not yet earned whose isLevelUnlocked check passes is marked
		// pending, earned and visible at once, and the trophy totals are then recounted.
		for (int i = 0; i < 25; ++i) {
			if ((!GameCanvas.trophyEarned[i]) && (GameCanvas.isLevelUnlocked(i))) {
				GameCanvas.trophyPending[i] = true;
				GameCanvas.trophyEarned[i] = true;
				GameCanvas.trophyVisible[i] = true;
			}
		}
		GameCanvas.earnedTrophies = RandomUtil.countTrue(GameCanvas.trophyEarned);
		GameCanvas.earnedPoints = GameCanvas.sumTrophyPoints();
		GameCanvas.saveTrophies();
	}

	/**
	 * Bounding-box test on both circles: false rules out contact, true only means the exact
	 * distance test must follow.
	 */
	private static boolean overlapsCircle(Body p, CircleBody c) {
		if ((p.position[0] + p.radius >= c.position[0] - c.radius)
				&& (p.position[0] - p.radius <= c.position[0] + c.radius)
				&& (p.position[1] + p.radius >= c.position[1] - c.radius)
				&& (p.position[1] - p.radius <= c.position[1] + c.radius)) {
			return true;
		}
		return false;
	}

	/**
	 * Same box test between two bodies, used before the costlier distance check.
	 */
	private static boolean overlapsUnit(Body a, Body b) {
		if ((a.position[0] + a.radius >= b.position[0] - b.radius)
				&& (a.position[0] - a.radius <= b.position[0] + b.radius)
				&& (a.position[1] + a.radius >= b.position[1] - b.radius)
				&& (a.position[1] - a.radius <= b.position[1] + b.radius)) {
			return true;
		}
		return false;
	}

	/**
	 * Same box test against a hook's square, used before updateLock is tried.
	 */
	private static boolean overlapsHook(Body p, TargetLock h) {
		if ((p.position[0] + p.radius >= h.position[0] - h.radius)
				&& (p.position[0] - p.radius <= h.position[0] + h.radius)
				&& (p.position[1] + p.radius >= h.position[1] - h.radius)
				&& (p.position[1] - p.radius <= h.position[1] + h.radius)) {
			return true;
		}

		return false;
	}

	/**
	 * Each opposite pair of types 4 and 5 marked in contact on the last pass fights once, as j
	 * starts above i: the larger size survives and equal sizes both die. Any fight counts as a
	 * change and plays the sound once per tick.
	 */
	private boolean resolveDuels() {
		long curTime = System.currentTimeMillis();
		boolean anyChanged = false;

		for (int i = 0; i < unitCount; ++i) {
			if ((units[i].state != -2) && (units[i].state != -1) && ((units[i].type == 4) || (units[i].type == 5))) {
				for (int j = i + 1; j < unitCount; ++j) {
					if ((contacts[i][j] == 1) && (units[i].type != units[j].type)) {
						anyChanged = true;
						if (units[i].size > units[j].size) {
							units[j].die(curTime);
						} else if (units[i].size < units[j].size) {
							units[i].die(curTime);
						} else {
							units[i].die(curTime);
							units[j].die(curTime);
						}
					}
				}
			}
		}
		if ((GameCanvas.soundEnabled) && (anyChanged)) {
			SoundPlayer.playWav(3, 1);
		}
		return anyChanged;
	}

	/**
	 * Finds connected groups of same-type bodies among types 0 to 3 through the contact matrix,
	 * and marks a body touched only when its type's group has more than one member and equals that
	 * type's start count. Example: three type 2 bodies at the start, chained by contacts, give
	 * size 3, so all three are touched.
	 */
	private boolean resolveGroups() {
		long curTime = System.currentTimeMillis();
		boolean anyChanged = false;

		// The search starts from body 0 with the sizes of types 0 to 3 reset to 1; advanceTurn
		// calls this only while some type 0 to 3 count is nonzero.
		groupSizes[0] = 1;
		groupSizes[1] = 1;
		groupSizes[2] = 1;
		groupSizes[3] = 1;
		markGroup(0);

		for (int i = 0; i < unitCount; ++i) {
			if ((units[i].state != -2) && (units[i].state != -1) && (units[i].type <= 3) && (!visited[i])) {
				// Each new group restarts its type's size, so a type split over two groups keeps
				// only the later group's size, which is smaller than that type's total.
				groupSizes[units[i].type] = 1;
				markGroup(i);
			}
		}

		for (int i = 0; i < unitCount; ++i) {
			if ((units[i].state != -2) && ((units[i].type <= 3))) {
				if ((groupSizes[units[i].type] > 1) && (groupSizes[units[i].type] == savedTypeCounts[units[i].type])) {
					// setTouched reports whether the flag changed; it sits before the || so every
					// body is updated even after a change was found.
					anyChanged = units[i].setTouched(true, curTime) || anyChanged;
				} else {
					anyChanged = units[i].setTouched(false, curTime) || anyChanged;
				}
			}
		}

		if ((GameCanvas.soundEnabled) && (anyChanged)) {
			SoundPlayer.playWav(2, 1);
		}

		return anyChanged;
	}

	/**
	 * Depth-first walk from source over contacts among types 0 to 3 not yet visited, adding one to
	 * the source type's size for each new member; recursion goes at most unitCount deep, which is
	 * 16 at most.
	 */
	private void markGroup(int source) {
		visited[source] = true;
		for (int o = 0; (o < unitCount); ++o) {
			if ((units[o].type <= 3) && (o != source) && (!visited[o])) {
				if (contacts[o][source] == 1) {
					++groupSizes[units[source].type];
					markGroup(o);
				}
			}
		}
	}

	/**
	 * Sets bodies of types 0 to 2 from state 1 back to state 0; type 3 and all other states are
	 * left as they are.
	 */
	public static void wakeUnits() {
		for (int i = 0; i < unitCount; ++i) {
			if (units[i].type < 3) {
				if (units[i].state == 1) {
					units[i].state = 0;
				}
			}
		}
	}

	/**
	 * Walks backward so shifting later bodies down never skips one. Each removal lowers its type
	 * count and shifts every hook's locked slot along with the bodies, so lock indices still match
	 * body indices, and it advances trophy counters 13 to 16.
	 */
	private static void removeDeadUnits() {
		for (int k = unitCount - 1; k >= 0; --k) {
			if (units[k].state == -2) {
				--typeCounts[units[k].type];
				for (int l = k; l < unitCount - 1; ++l) {
					units[l] = units[l + 1];
					for (int h = 0; h < hookCount; ++h) {
						hooks[h].locked[l] = hooks[h].locked[l + 1];
					}
				}
				--unitCount;
				GameCanvas.trophyProgress[13]++;
				GameCanvas.trophyProgress[14]++;
				GameCanvas.trophyProgress[15]++;
				GameCanvas.trophyProgress[16]++;
			}
		}
	}

	/**
	 * Advanced by render only in states 16 and 24.
	 */
	public static long frameCounter = 1;

	/**
	 * Clears to black and paints the transition, then draws the world with the HUD and the
	 * bottom-line texts chosen by GameCanvas.state; a state with no case here gets only the
	 * transition, particles and any pending slide.
	 */
	public final void render(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		game.renderer.paintTransition(g);
		switch (GameCanvas.state) {
			case 9:
			case 17:
				drawWorld(g);
				game.renderer.paintHud(g);
				// Prompt texts sit on the bottom line of a 320 by 240 screen, left-aligned at x 2
				// or right-aligned at x 318.
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[8].toCharArray(), 2, 238, Graphics.LEFT + Graphics.BOTTOM);
				break;
			case 15:
				drawWorld(g);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[7].toCharArray(), 2, 238, Graphics.LEFT + Graphics.BOTTOM);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.RIGHT + Graphics.BOTTOM);
				break;
			case 16:
				drawWorld(g);
				game.renderer.paintHud(g);
				GameRenderer.fonts[2].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), 2, 226, Graphics.LEFT + Graphics.BOTTOM);
				GameRenderer.fonts[0].drawText(g, levelLabel.toCharArray(), 2, 238, Graphics.LEFT + Graphics.BOTTOM);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[10].toCharArray(), 318, 238, Graphics.RIGHT + Graphics.BOTTOM);
				frameCounter++;
				break;
			case 18:
			case 19:
				drawWorld(g);
				game.renderer.paintHud(g);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[9].toCharArray(), 2, 238, Graphics.LEFT + Graphics.BOTTOM);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[10].toCharArray(), 318, 238, Graphics.RIGHT + Graphics.BOTTOM);
				break;
			case 20:
				drawWorld(g);
				// Menu states paint a tiled backdrop over the world before the menu itself.
				GameRenderer.paintTiledBackground(g, 0, 0, 320, 240);
				GameCanvas.menu.paint(g);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[5].toCharArray(), 2, 238, Graphics.LEFT + Graphics.BOTTOM);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[8].toCharArray(), 318, 238, Graphics.RIGHT + Graphics.BOTTOM);
				break;
			case 21:
				drawWorld(g);
				GameRenderer.paintTiledBackground(g, 0, 0, 320, 240);
				g.setColor(0xAC6318);
				// Title bar: a rounded box 300 wide at y 100, sized to the font's line height,
				// with wrapped body text and image 8 below it.
				g.setClip(8, 98, 304, GameRenderer.fonts[0].lineHeight + 8);
				g.fillRoundRect(10, 100, 300, GameRenderer.fonts[0].lineHeight + 4, 10, 10);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[15].toCharArray(), 160, 101, Graphics.HCENTER + Graphics.TOP);
				GameRenderer.fonts[1].drawWrapped(g, GameRenderer.texts[33].toCharArray(), 15, 120, 290, 190, Graphics.HCENTER + Graphics.TOP);
				GameRenderer.drawResourceImage(g, 8, 160, 5, Graphics.HCENTER + Graphics.TOP);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.RIGHT + Graphics.BOTTOM);
				break;
			case 22:
				drawWorld(g);
				game.renderer.paintHud(g);
				GameRenderer.fonts[0].drawText(g, GameRenderer.texts[8].toCharArray(), 2, 238, Graphics.LEFT + Graphics.BOTTOM);
				break;
			case 24:
				drawWorld(g);
				game.renderer.paintHud(g);
				frameCounter++;
				break;
		}
		ParticlePool.draw(g, GameRenderer.lqaResources[3]);
		// While a slide is pending, sprites step toward their targets each frame, and the flag
		// drops once GameCanvas reports they have stopped.
		if (GameWorld.introPending) {
			GameCanvas.animateSprites(2, 3);
			game.renderer.paintGameState(g);
			if (!GameCanvas.spritesMoving) {
				introPending = false;
			}
		}
	}

	/**
	 * Paint order sets layering: hook targets, bodies, containers, walls and circle walls, then,
	 * with the clip reset to the full screen, spawners, doors, hook locks and two animated overlay
	 * frames on top.
	 */
	private static void drawWorld(Graphics g) {
		for (int i = 0; i < hookCount; ++i) {
			hooks[i].drawTarget(g, cameraX, cameraY);
		}
		for (int i = 0; i < unitCount; ++i) {
			units[i].paint(g, cameraX, cameraY);
		}
		for (int i = 0; i < containerCount; ++i) {
			containers[i].draw(g, cameraX, cameraY);
		}
		for (int i = 0; i < wallCount; ++i) {
			// Non-solid walls are drawn only when they are doors, in style 1; solid walls use
			// style 0.
			if ((walls[i].solid) || (walls[i].isDoor)) {
				if (walls[i].isDoor) {
					walls[i].draw(g, cameraX, cameraY, 1);
				} else {
					walls[i].draw(g, cameraX, cameraY, 0);
				}
			}
		}
		for (int i = 0; i < circleWallCount; ++i) {
			circleWalls[i].paint(g, cameraX, cameraY);
		}
		g.setClip(0, 0, 320, 240);
		for (int i = 0; i < spawnerCount; ++i) {
			spawners[i].draw(g, cameraX, cameraY);
		}
		for (int i = 0; i < doorCount; ++i) {
			doors[i].draw(g, cameraX, cameraY);
		}
		for (int i = 0; i < hookCount; ++i) {
			hooks[i].drawLocks(g, cameraX, cameraY);
		}
		GameRenderer.lqaResources[5].drawFrame(g, 0, System.currentTimeMillis(), cameraX, cameraY, true);
		GameRenderer.lqaResources[5].drawFrame(g, 1, System.currentTimeMillis(), cameraX, cameraY, true);
	}

	/**
	 * Reads the header line of each of the 50 levels for preview and background, and takes name
	 * and description from texts 110 onward, two per level. requiredStars then rises in bands: 0
	 * for levels 0 to 8, then steps of 3 from 9, 4 from 43, 5 from 56, 6 from 87 and 7 from 124;
	 * level 12 needs 9 + 3 * 3 = 18, and level 49 needs 124 + 7 * 14 = 222.
	 */
	public static void loadLevelTables() {
		for (int i = 0; i < 50; ++i) {
			String[] lines = split(GameCanvas.levelData[i], '\n');
			String[] fields = split(lines[0], ',');
			GameCanvas.levelPreviews[i] = Integer.parseInt(fields[1]);
			GameCanvas.levelBackgrounds[i] = Integer.parseInt(fields[8]);
			GameCanvas.levelNames[i] = GameRenderer.texts[110 + (2 * (i))];
			GameCanvas.levelTexts[i] = GameRenderer.texts[110 + (2 * (i)) + 1];
		}
		for (int i = 0; i < 9; ++i) {
			GameCanvas.requiredStars[i] = 0;
		}
		for (int i = 9; i < 20; ++i) {
			GameCanvas.requiredStars[i] = 9 + (3 * (i - 9));
		}
		for (int i = 20; i < 23; ++i) {
			GameCanvas.requiredStars[i] = 43 + (4 * (i - 20));
		}
		for (int i = 23; i < 29; ++i) {
			GameCanvas.requiredStars[i] = 56 + (5 * (i - 23));
		}
		for (int i = 29; i < 35; ++i) {
			GameCanvas.requiredStars[i] = 87 + (6 * (i - 29));
		}
		for (int i = 35; i < 50; ++i) {
			GameCanvas.requiredStars[i] = 124 + (7 * (i - 35));
		}
	}

	public final boolean loadLevel(String name) {
		// Reads the whole resource as text and returns parseLevel's result for it.
		return parseLevel(readResource(name));
	}

	public final String[] loadLevelList() {
		// Reads the packed level list, splits it on '|' and decodes each entry; the raw text stays
		// in levelLabel until parseLevel replaces it.
		levelLabel = new String(ResourceUtils.readResourceBytes("/levels.bin"));
		String[] result = split(levelLabel, '|');
		for (int i = 0; i < result.length; i++) {
			result[i] = decodeLevelText(result[i]);
		}
		return result;
	}

	private String readResource(String name) {
		// The shared buffer is cleared first, and each byte becomes one char, so the text is read
		// as single-byte characters. Any exception while reading yields an empty string.
		readBuffer.setLength(0);
		DataInputStream dis = ResourceUtils.openResource(name);
		try {
			int ch;
			while ((ch = dis.read()) != -1) {
				readBuffer.append((char) ch);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Can't open ").append(name).append(" file").toString());
			return "";
		}
		return readBuffer.toString();
	}

	/**
	 * Rebuilds the level from text: a header line, then one entry per line tagged BA, WA, CW, CO,
	 * DO, HO or TH, up to a line starting with END. Counts and angles are reset first so every
	 * table refills from index 0. Returns true only when END is reached, and lines with other tags
	 * are skipped.
	 */
	public final boolean parseLevel(String levelData) {
		// Level word from texts[28] followed by the 1-based level number, so level index 4 shows
		// 5.
		levelLabel = new StringBuffer().append(GameRenderer.texts[28]).append(" ").append(GameCanvas.currentLevel + 1).toString();
		String[] dataLines = GameWorld.split(levelData, '\n');
		String[] st;
		String[] parts;
		arenaAngle = 0;
		turnSpeed = 0;
		unitCount = 0;
		wallCount = 0;
		circleWallCount = 0;
		containerCount = 0;
		doorCount = 0;
		hookCount = 0;
		spawnerCount = 0;
		for (int line = 0; line < typeCounts.length; ++line) {
			typeCounts[line] = 0;
		}
		st = split(dataLines[0], ',');
		// Header fields: 1 preview, 2 gravity in whole units, 3 to 5 red, green and blue, 6 level
		// mode.
		GameCanvas.levelPreview = Integer.parseInt(st[1]);
		gravity = (Integer.parseInt(st[2])) << 10;
		// Packs the components as 0xRRGGBB: 255, 128, 0 gives 0xFF8000.
		bgColor = ((Integer.parseInt(st[3])) * 0x10000) + ((Integer.parseInt(st[4])) * 0x100) + Integer.parseInt(st[5]);
		levelMode = Integer.parseInt(st[6]);
		for (int line = 1; line < dataLines.length; ++line) {
			if (dataLines[line].startsWith("END")) {
				// Snapshots the counts as they stand once every entry is built; advanceTurn
				// compares against this snapshot.
				for (int b = 0; b < typeCounts.length; ++b) {
					savedTypeCounts[b] = typeCounts[b];
				}
				return true;
			}
			parts = GameWorld.split(dataLines[line], ',');
			if (parts[0].equals("BA")) {
				// Body fields 1 to 5 and 7 go to the constructor; field 6 set to 1 on a type 7
				// body starts it in state 2, immovable in collisions.
				units[unitCount] = new Body(game, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), parts[5].charAt(0), Integer.parseInt(parts[7]));
				if ((Integer.parseInt(parts[1]) == 7) && (Integer.parseInt(parts[6]) == 1)) {
					units[unitCount].state = 2;
				}
				++unitCount;
			} else if (parts[0].equals("WA")) {
				walls[wallCount] = new Segment(wallCount, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
				++wallCount;
			} else if (parts[0].equals("CW")) {
				circleWalls[circleWallCount] = new CircleBody(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
				++circleWallCount;
			} else if (parts[0].equals("CO")) {
				// Container fields 6 and 7 come first in the constructor, followed by fields 1 to
				// 5.
				containers[containerCount] = new BoundaryZone(game, Integer.parseInt(parts[6]), Integer.parseInt(parts[7]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
				++containerCount;
			} else if (parts[0].equals("DO")) {
				doors[doorCount] = new Crosshair(game, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), parts[5].charAt(0), false);
				// Field 6 set to 1 toggles the door once after it is created.
				if (Integer.parseInt(parts[6]) == 1) {
					doors[doorCount].toggle();
				}
				++doorCount;
			} else if (parts[0].equals("HO")) {
				hooks[hookCount] = new TargetLock(game, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
				++hookCount;
			} else if (parts[0].equals("TH")) {
				spawners[spawnerCount] = new Token(game, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Long.parseLong(parts[4]), parts[5], Integer.parseInt(parts[6]));
				++spawnerCount;
			}
		}
		return false;
	}

	// Splits a line on every occurrence of the delimiter, keeping empty parts
	private static String[] split(final String line, final char delim) {
		String[] result = null;
		int count;
		int start;

		// Delimiters are counted first to size the array exactly: n delimiters give n + 1 parts,
		// so "a,,b" gives a, an empty part and b, and a trailing delimiter gives a trailing empty
		// part.
		count = 0;
		for (int j = 0; j < line.length(); ++j) {
			if (line.charAt(j) == delim) {
				++count;
			}
		}

		result = new String[count + 1];
		start = 0;
		for (int k = 0; k < count; ++k) {
			// Each search resumes just after the previous delimiter, so this loop finds the same
			// delimiters the count loop saw.
			int index = line.indexOf(String.valueOf(delim), start);
			result[k] = line.substring(start, index);
			start = index + 1;
		}
		result[count] = line.substring(start);
		return result;
	}

	// Character substitution applied to the packed level file
	private static String decodeLevelText(String encoded) {
		String[] chars;
		int k;
		StringBuffer decoded;
		// Both tables hold a single string, so i % length is always 0 and the same mapping applies
		// at every position.
		chars = new String[] {"MURCIELAGOS.0123456789"};
		String[] subst;
		subst = new String[] {"0123456789,BAWCODHTEND"};
		decoded = new StringBuffer(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			char c = encoded.charAt(i);
			// A char found at index k of the first table is replaced by the char at index k of the
			// second; chars absent from it pass through unchanged.
			if (-1 == (k = chars[i % chars.length].indexOf(c))) {
				decoded.append(c);
			} else {
				decoded.append(subst[i % subst.length].charAt(k));
			}
		}
		return decoded.toString();
	}
}
