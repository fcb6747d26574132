/**
 * Holds one rider's motion, steering and timing state and advances it once per frame. initRace
 * places the bike on the grid and resets the state. Each updateTimer call then stores elapsed
 * milliseconds in the static deltaTime and runs updatePhysics, which moves the bike, derives steer
 * and lean, reacts to nearby wall sprites, applies input, speed limits and gears, turns heading,
 * and advances segments and laps. Steering input moves steerIndex one step at a time, gated by
 * speed thresholds and timing tables.
 */
class RaceState {
	int trackPosition;
	int trackPosScaled;
	int lean; // -95..95
	int leanScaled; // lean << 8
	int heading;
	int steer; // -60...60

	int racePosition;

	TrackSegment currentSegment;
	TrackSegment nextSegment;
	int segmentProgress;

	int speed;

	int gear;

	/**
	 * Gear thresholds in speed >> 4 units: gear g shifts up above gear_info[g + 1] and down below
	 * gear_info[g], and the -1 keeps gear 0 from dropping.
	 */
	final int[] gear_info = { -1, 1, 107, 125, 143, 161, 180, 500, 500 };
	boolean gearChanged;

	int distanceToSegment;
	int segmentOffset;

	int maxSpeed;

	int lapCount;
	int lapsAnnounced;

	int penaltyState;

	long lastTimeMillis;
	long lapTime;

	long totalTime;
	long lastLapTime;
	long currentTime;

	static int deltaTime;
	boolean outOfTime;

	boolean accelerating, braking, turnLeft, turnRight, autoAccelerate,
			speedLimitEnabled;

	int steerIndex; // -7..7

	final int[] moto_angle_tan = { -4, -3, -2, -2, -1, -1, -1, 0, 1, 1, 1, 2,
			2, 3, 4 };
	long lastTurnTime;
	/**
	 * Milliseconds to wait before stepping steerIndex further from upright, indexed by steerIndex
	 * + 7; TIME_UNTURN gives the wait when stepping back.
	 */
	final int[] TIME_TURN = { 400, 300, 200, 200, 100, 100, 10, 0, 10, 100,
			100, 200, 200, 300, 400 };
	final int[] TIME_UNTURN = { 10, 10, 10, 100, 100, 200, 300, 0, 300, 200,
			100, 100, 10, 10, 10 };
	int[] V_MAX_TURN = new int[15];
	boolean collided;

	RaceState() {
		// Fills V_MAX_TURN symmetrically with j * 320: index 7 needs a speed above 0, indices 6
		// and 8 need 320, and the extremes 0 and 14 need 2240.
		for (int j = 0; j < 8; j++) {
			V_MAX_TURN[7 + j] = ((j * 20) << 4);
			V_MAX_TURN[7 - j] = ((j * 20) << 4);
		}
	}

	public void initRace(boolean practice) {

		if (practice) {
			trackPosition = 285;
			lean = 0;
		} else {
			// Grid slot from raceRanking[0]: a value of 2 gives position 170 and lean -50, because
			// even values start on the -50 side.
			trackPosition = 280 - GameData.raceRanking[0] * 55;
			if ((GameData.raceRanking[0] % 2) == 0)
				lean = -50;
			else
				lean = 50;
		}

		trackPosScaled = trackPosition << 3;
		penaltyState = 0;
		maxSpeed = 3360;
		lapCount = 0;
		lapsAnnounced = -1;
		leanScaled = lean << 8;
		heading = 0;
		steer = 0;
		segmentOffset = 0;
		autoAccelerate = GameData.getInstance().autoAccelerate;
		gear = 0;
		speed = 0;
		gearChanged = false;
		clearInputs();
		currentSegment = RaceCanvas.track.segments[0];
		nextSegment = RaceCanvas.track.segments[1];
		distanceToSegment = currentSegment.endPosition - trackPosition;
		segmentProgress = 0;
		speedLimitEnabled = GameData.getInstance().autoBrake;
		totalTime = 0;
		lapTime = 0L;
		outOfTime = false;
	}

	void clearInputs() {
		accelerating = false;
		braking = false;
		turnLeft = false;
		turnRight = false;
	}

	public void resetSegment() {

		speed = 0;
		if (currentSegment.curveType == 0) {
			heading = currentSegment.direction << 6;
		} else {
			heading = segmentOffset;
		}
		steer = 0;
		lean = 0;
		leanScaled = 0;
	}

	public void updateTimer() {

		if (autoAccelerate) {
			if (!braking)
				accelerating = true;
			else
				accelerating = false;
		}

		long now = System.currentTimeMillis();
		// The first call sees currentTime 0, so the difference exceeds 5000 and is treated as 0; a
		// clock that jumps backwards is handled the same way.
		deltaTime = (int) (now - currentTime);

		if (deltaTime > 5000 || deltaTime < 0) {
			deltaTime = 0;
		}

		currentTime = now;
		lapTime = currentTime - lastTimeMillis;
		updatePhysics();

	}

	protected void updatePhysics() {

		int speedUnits = speed >> 4;

		// превышен лимит времени круга
		if (lapTime > 598000) {
			RaceCanvas.current.finished = true;
			totalTime = 100000;
			RaceCanvas.current.updateRaceOrder();
			outOfTime = true;
		}

		collided = false;

		// forward by the speed, sideways by the angle to the road's heading
		trackPosScaled += ((speed / 20) * deltaTime) / RaceCanvas.maxSpriteDistance;
		trackPosition = trackPosScaled >> 3;
		if (currentSegment.curveType == 0) {
			steer = (heading - (currentSegment.direction << 6)) >> 6;
		} else {
			// Interpolates the road direction, in << 6 units, by the fraction of the curve already
			// covered: going from direction 0 to 10, halfway through gives 320, so steer is
			// measured against 5.
			segmentOffset = (currentSegment.direction << 6) + ((nextSegment.direction - currentSegment.direction) << 6)
					* (trackPosition - currentSegment.endPosition + currentSegment.length) / currentSegment.length;
			steer = (heading - segmentOffset) >> 6;
		}
		leanScaled += steer * speedUnits * deltaTime / 128;
		lean = leanScaled >> 8;

		if (lean > 0) {
			if (lean > 82) {

				if (speed > 1760) {
					// распределение скорости при крене
					speed -= 48;
					collided = true;
				}

				if (lean > 95) {
					lean = 95;
					leanScaled = lean << 8;
				}
			}
		} else {
			if (lean < -82) {

				if (speed > 1760) {
					// распределение скорости при крене
					speed -= 48;
					collided = true;
				}

				if (lean < -95) {
					lean = -95;
					leanScaled = lean << 8;
				}

			}
		}

		if (steer < -60) {
			if (currentSegment.curveType == 0) {
				heading = (currentSegment.direction - 60) << 6;
			} else {
				heading = segmentOffset - 3840;
			}
			steer = -60;

			if (lean < -95) {
				steerIndex = 0; // руль в нейтральное положение
			}
		}

		if (steer > 60) {
			if (currentSegment.curveType == 0) {
				heading = (currentSegment.direction + 60) << 6;
			} else {
				heading = segmentOffset + 3840;
			}
			steer = 60;

			if (lean > 95) {
				steerIndex = 0; // руль в нейтральное положение
			}

		}

		ScreenItem currentSprite = RaceCanvas.current.spriteHead;

		for (int i = 0; i < RaceCanvas.current.spriteCount; i++) {
			// lean is compared here against each sprite's sideOffset: a sprite closer than 20 with
			// flags 1 and a gap of -9..9 halves speed and sets six crash frames.
			if (currentSprite.distance < 20) {
				int result = lean - currentSprite.sideOffset;

				if(result < 10 && result > -10)
				{
					if(currentSprite.flags == 1) // стена
					{
						speed /= 2;
						RaceCanvas.current.renderer.crashFrames = 6;
					}
				}
			}
			currentSprite = currentSprite.next;
		}

		// Input counts only while racing with penaltyState 0; otherwise the bike loses 96 speed
		// per update with steering centred.
		if (!RaceCanvas.current.finished && penaltyState == 0) {
			if (accelerating) {
				if (!turnLeft && !turnRight) {
					// распределение скорости при ускорении
					speed += 42;
				}

				if (speed > maxSpeed) {
					speed = maxSpeed;
				}
			} else if (braking) {
				collided = true;
				// распределение скорости при торможении
				speed -= 80;
			} else if (!turnLeft && !turnRight) {
				// распределение скорости при трении
				speed -= 3;
			}

			if (speed < 0) {
				speed = 0;
			}

			if (turnLeft) {
				steerLeft();
			} else {
				releaseLeft();
			}

			if (turnRight) {
				steerRight();
			} else {
				releaseRight();
			}
		} else {

			speed -= 96;
			steerIndex = 0;
			if (RaceCanvas.current.finished && lapTime > 3000) {
				RaceCanvas.current.stopped = true;
			}

		}

		if (speed < 0) {
			speed = 0;
		}

		speedUnits = speed >> 4;

		// On a straight the limit applies only within 130 of the segment end, where accelerating
		// removes 62, so with the +42 above the net change is -20. In curves 40 is removed
		// anywhere.
		if (speedLimitEnabled) {
			if (currentSegment.curveType == 0) {
				if (distanceToSegment < 130) {
					if (speedUnits > currentSegment.speedLimit) {
						collided = true;
						if (accelerating) {
							speed -= 62;
						} else {
							speed -= 60;
						}
						speedUnits = speed >> 4;
					}
				}
			} else {
				if (speedUnits > currentSegment.speedLimit) {
					collided = true;
					speed -= 40;
				}
				speedUnits = speed >> 4;
			}
		}

		gearChanged = false;

		// Gear moves at most one step per update: at gear 1, speed 1760 gives speedUnits 110,
		// which is above 107, so the bike shifts to gear 2.
		if (speedUnits > gear_info[gear + 1]) {
			gearChanged = true;
			gear++;
		} else if (speedUnits < gear_info[gear]) {
			gear--;
			gearChanged = true;
		}

		if (steerIndex != 0) {
			long b;

			// For example, speed 1600 gives speedUnits 100, so result is 10 / tan; at steerIndex 3
			// (tan 1) b is 10 * 800 / 10 = 800. At low speed result is 0, and speed 320 gives b =
			// 8 * 160 * 1 = 1280.
			int result = speedUnits / 10 * (speedUnits / 10) / 10
					/ moto_angle_tan[steerIndex + 7];
			if (result != 0) {
				b = ((10 * (speed >> 1)) / result);
			} else {
				b = ((8 * (speed >> 1)) * moto_angle_tan[steerIndex + 7]);
			}

			heading += b * deltaTime / (15 * RaceCanvas.maxSpriteDistance);
		}

		if (currentSegment.isPassed()) {
			segmentProgress++;
			// After the last segment a lap is counted: position moves back by lapLength, heading
			// by 23040 (360 << 6), and the banner is placed 250 ahead.
			if (segmentProgress >= RaceCanvas.track.segmentCount) {
				lapCount++;
				segmentProgress = 0;
				trackPosition -= RaceCanvas.track.lapLength;
				trackPosScaled = trackPosition << 3;

				if (heading > 0)
					heading -= 23040;
				else
					heading += 23040;

				segmentOffset = 0;

				RaceCanvas.current.banner.setPlacement(trackPosition + 250, 92);
			}
			currentSegment = nextSegment;
			nextSegment = currentSegment.next;
			segmentOffset = currentSegment.direction << 6;
		}

		distanceToSegment = currentSegment.endPosition - trackPosition;

		if (segmentProgress == RaceCanvas.track.segmentCount - 1) {
			distanceToSegment += nextSegment.length;
		}

		// lapsAnnounced starts at -1, so the first pass beyond 300 only calls checkLap; later
		// passes add lapTime / 100 to totalTime and restart the lap clock.
		if (lapsAnnounced < lapCount && trackPosition > 300) {
			lapsAnnounced++;
			RaceCanvas.current.checkLap();

			if (lapsAnnounced != 0) {
				lastLapTime = lapTime;
				totalTime += lapTime / 100L;
				lastTimeMillis = System.currentTimeMillis();
				lapTime = 0;
			}
		}

	}

	/**
	 * Leaning back from the right is immediate. Leaning further left needs speed above the current
	 * step's threshold and TIME_TURN ms since the last step: at speed 700 and steerIndex -2
	 * (threshold 640) it steps to -3, whose threshold 960 exceeds 700, so the next call walks it
	 * back to -2.
	 */
	protected void steerLeft() {
		if (steerIndex > 0) {
			steerIndex--;
			lastTurnTime = currentTime;
		} else
			// Велосипед находится справа от вертикального положения
			{
				if (speed > V_MAX_TURN[steerIndex + 7]) {
					if (currentTime - lastTurnTime > TIME_TURN[steerIndex + 7]) {
						steerIndex--;
						lastTurnTime = currentTime;
						if (steerIndex < -7) {
							steerIndex = -7;
						}
					}
				} else {
					while (speed < V_MAX_TURN[steerIndex + 7]) {
						steerIndex++;
					}
				}
			}
	}

	protected void steerRight() {
		if (steerIndex < 0) {
			lastTurnTime = currentTime;
			steerIndex++;
		} else
		// Велосипед находится слева от вертикального положения
		{
			if (speed > V_MAX_TURN[steerIndex + 7]) {
				if (currentTime - lastTurnTime > TIME_TURN[steerIndex + 7]) {
					steerIndex++;
					lastTurnTime = currentTime;
					if (steerIndex > 7) {
						steerIndex = 7;
					}
				}
			} else {
				while (speed < V_MAX_TURN[steerIndex + 7]) {
					steerIndex--;
				}
			}
		}

	}

	/**
	 * Returns a left lean toward 0: it first drops the steps the current speed cannot hold, snaps
	 * -7 to -6 at once, and otherwise waits TIME_UNTURN ms, which is 10 ms at -6 and 300 ms at -1.
	 */
	protected void releaseLeft() {
		if (steerIndex == 0) { // Вертикальное положение
			return;
		}
		if (steerIndex < 0) {
			if (speed < V_MAX_TURN[steerIndex + 7]) {
				while (speed < V_MAX_TURN[steerIndex + 7]) {
					steerIndex++;
					if (steerIndex == 0) {
						return;
					}
				}
			}

			if (steerIndex == -7) {
				steerIndex = -6;
				lastTurnTime = currentTime;
				return;
			} else {
				if (currentTime - lastTurnTime > TIME_UNTURN[steerIndex + 7]) {
					steerIndex++;
					lastTurnTime = currentTime;
				}
			}
		}
	}

	protected void releaseRight() {

		if (steerIndex == 0) { // Положение вертикальное
			return;
		}
		if (steerIndex > 0) {
			if (speed < V_MAX_TURN[steerIndex + 7]) {
				while (speed < V_MAX_TURN[steerIndex + 7]) {
					steerIndex--;
					if (steerIndex == 0) {
						return;
					}
				}
			}

			if (steerIndex == 7) {
				steerIndex = 6;
				lastTurnTime = currentTime;
				return;
			} else {
				if (currentTime - lastTurnTime > TIME_UNTURN[steerIndex + 7]) {
					steerIndex--;
					lastTurnTime = currentTime;
				}
			}

		}
	}

}
