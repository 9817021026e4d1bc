/*
 * Tracks one position and its current move command, and detects scoring when that position enters
 * side zones. It also keeps eight target points, each with a command of its own. applyInput and
 * chooseMove step the position and set command, and setPosition checks for a score. When a score
 * happens, the position is reset, the PenaltyCanvas listener is told which side scored, and that
 * side's counter and flag are updated. updateCommand, decide and tickCommand each pick a command
 * for one target index from its distance to the tracked position. Every index argument must be in
 * the range 0 to 7.
 */
package unnamed;

import java.util.Random;

public final class PlayerAi {
   private int[] targetX = {40, 50, 40, 96, 100, 80, 80, 90};
   private int[] targetY = {78, 150, 220, 300, 80, 140, 220, 290};
   /**
    * Per-target commands, separate from the single command field used for the tracked position.
    */
   private int[] commands = {0, 0, 0, 0, 0, 0, 0, 0};
   public int posX;
   public int posY;
   public int command;
   /**
    * A single counter shared by every index passed to tickCommand.
    */
   private int idleTicks;
   private int stuckTicks;
   public int rightScore;
   public int leftScore;
   public boolean rightFlag;
   public boolean leftFlag;
   private PenaltyCanvas listener;

   public PlayerAi(PenaltyCanvas listener) {
      this.listener = listener;
      this.posX = 88;
      this.posY = 150;
   }

   /**
    * Counts consecutive calls with command 0. On the 61st such call it forces command 3, and any
    * call with another command resets the count.
    */
   public final void updateStuck() {
      if (this.command == 0) {
         ++this.stuckTicks;
         if (this.stuckTicks > 60) {
            this.command = 3;
         }
      } else {
         this.stuckTicks = 0;
      }

   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      // Two horizontal bands, y 105 to 115 and y 294 to 304, act as scoring zones. Within them, x
      // below 30 scores for the left side and x above 142 for the right.
      if (y > 104 && y < 116) {
         if (x < 30) {
            this.scoreLeft();
         } else if (x > 142) {
            this.scoreRight();
         }
      } else if (y > 293 && y < 305) {
         if (x < 30) {
            this.scoreLeft();
         } else if (x > 142) {
            this.scoreRight();
         }
      }

   }

   private void scoreLeft() {
      // Resets before notifying the listener, so the listener already sees the restart position
      // (88, 200) with command 0.
      this.reset();
      this.listener.celebrate(false);
      ++this.leftScore;
      this.leftFlag = true;
   }

   private void scoreRight() {
      this.reset();
      this.listener.celebrate(true);
      ++this.rightScore;
      this.rightFlag = true;
   }

   private void reset() {
      this.posX = 88;
      this.posY = 200;
      this.command = 0;
   }

   public final int getTargetX(int index) {
      return this.targetX[index];
   }

   public final void setTargetX(int index, int value) {
      this.targetX[index] = value;
   }

   public final int getTargetY(int index) {
      return this.targetY[index];
   }

   public final void setTargetY(int index, int value) {
      this.targetY[index] = value;
   }

   /**
    * Maps an angle-like value to a command and a fixed step: 20 on x and/or 30 on y. For example,
    * 100 falls in the 81 to 102 band, giving command 5 and posY + 30. Any value of 257 or more
    * gives command 1 and posY - 30.
    */
   public final void applyInput(int deg) {
      // Each band of 22 selects a direction command and moves the position accordingly
      if (deg < 15) { this.command = 7; this.posX -= 20; }
      else if (deg < 37) { this.command = 14; this.posX -= 20; }
      else if (deg < 59) { this.command = 6; this.posX -= 20; this.posY += 30; }
      else if (deg < 81) { this.command = 13; this.posY += 30; }
      else if (deg < 103) { this.command = 5; this.posY += 30; }
      else if (deg < 125) { this.command = 12; this.posY += 30; }
      else if (deg < 147) { this.command = 4; this.posX += 20; this.posY += 30; }
      else if (deg < 169) { this.command = 11; this.posX += 20; }
      else if (deg < 191) { this.command = 3; this.posX += 20; }
      else if (deg < 213) { this.command = 10; this.posX += 20; }
      else if (deg < 235) { this.command = 2; this.posX += 20; this.posY -= 30; }
      else if (deg < 257) { this.command = 9; this.posY -= 30; }
      else { this.command = 1; this.posY -= 30; }
   }

   public final void chooseMove(int excluded) {
      // Random target in the same group of four as excluded, other than excluded itself
      int target = Math.abs(new Random().nextInt()) % 4;
      if (excluded > 3) {
         target += 4;
      }

      // Example: excluded = 7 with a random 3 gives target 7, which equals excluded, so it is
      // incremented to 8; the check below then wraps 8 to 4.
      if (target == excluded && ++target == 4) {
         target = 0;
      }

      if (target == 8) {
         target = 4;
      }

      // Moves sideways first when the target is more than 17 pixels away horizontally: 12 pixels
      // right, or 22 pixels left. A vertical adjustment can be added in the same step.
      if (this.posX + 17 < this.targetX[target]) {
         this.command = 3;
         this.posX += 12;
         // Below the target by more than 50 adds 20 on y, by more than 20 adds 12, and by more
         // than 3 adds 12 with a different command. From 3 below to 30 above, only the horizontal
         // step applies.
         if (this.posY < this.targetY[target] - 50) {
            this.command = 12;
            this.posY += 20;
         } else if (this.posY < this.targetY[target] - 20) {
            this.command = 4;
            this.posY += 12;
         } else if (this.posY < this.targetY[target] - 3) {
            this.command = 11;
            this.posY += 12;
         } else if (this.posY > this.targetY[target] + 30) {
            this.command = 10;
            this.posY -= 12;
         } else if (this.posY > this.targetY[target] + 50) {
            this.command = 2;
            this.posY -= 12;
         } else if (this.posY > this.targetY[target] + 80) {
            this.command = 9;
            this.posY -= 20;
         }
      } else if (this.posX - 17 > this.targetX[target]) {
         this.command = 7;
         this.posX -= 22;
         if (this.posY < this.targetY[target] - 50) {
            this.command = 13;
            this.posY += 20;
         } else if (this.posY < this.targetY[target] - 20) {
            this.command = 6;
            this.posY += 12;
         } else if (this.posY < this.targetY[target] - 3) {
            this.command = 14;
            this.posY += 12;
         } else if (this.posY > this.targetY[target] + 30) {
            this.command = 15;
            this.posY -= 12;
         } else if (this.posY > this.targetY[target] + 50) {
            this.command = 8;
            this.posY -= 12;
         } else if (this.posY > this.targetY[target] + 80) {
            this.command = 16;
            this.posY -= 20;
         }
      } else if (this.posY < this.targetY[target]) {
         this.command = 5;
         this.posY += 20;
      } else {
         this.command = 1;
         this.posY -= 20;
      }
   }

   /**
    * Chooses the command for a target from where it lies relative to the tracked position. There
    * is a 10-pixel dead band on x, and on y a dead band from 5 above to 25 below the target.
    * Returns true only when the stored command changes to one that counts as different. Changes
    * within commands 4 to 6, or to 2 or 8 from 1, 2 or 8, are stored but return false. Example:
    * stored 5, new 4 gives false, with 4 stored.
    */
   public final boolean updateCommand(int idx) {
      int newCmd;
      if (this.targetX[idx] - 10 > this.posX) {
         newCmd = 7;
         if (this.targetY[idx] - 10 > this.posY) newCmd = 8;
         else if (this.targetY[idx] + 10 < this.posY) newCmd = 6;
      } else if (this.targetX[idx] + 10 < this.posX) {
         newCmd = 3;
         if (this.targetY[idx] - 10 > this.posY) newCmd = 2;
         else if (this.targetY[idx] + 10 < this.posY) newCmd = 4;
      } else if (this.targetY[idx] + 25 < this.posY) newCmd = 5;
      else if (this.targetY[idx] - 5 > this.posY) newCmd = 1;
      else newCmd = 0;

      if (this.commands[idx] == newCmd) return false;
      if (newCmd > 3 && newCmd < 7 && this.commands[idx] > 3 && this.commands[idx] < 7) {
         this.commands[idx] = newCmd;
         return false;
      }
      if ((newCmd == 2 || newCmd == 8) && (this.commands[idx] == 1 || this.commands[idx] == 2 || this.commands[idx] == 8)) {
         this.commands[idx] = newCmd;
         return false;
      }
      this.commands[idx] = newCmd;
      return true;
   }

   public final boolean tickCommand(int idx) {
      // Ticks on every call whatever idx is, so after 71 calls in total, the index passed on that
      // call gets a random command from 0 to 7.
      ++this.idleTicks;
      if (this.idleTicks > 70) {
         this.commands[idx] = Math.abs(new Random().nextInt()) % 8;
         this.idleTicks = 0;
         return true;
      }
      return false;
   }

   /**
    * Zones 1 and 3 compare the target's x with 45, and zones 2 and 4 compare it with 118. Zones 1
    * and 2 use the y band 90 to 105, and zones 3 and 4 use the band 280 to 310. Any other zone
    * leaves the command unchanged.
    */
   public final void decide(int idx, int zone) {
      switch(zone) {
      case 1:
         if (this.targetY[idx] > 105) {
            this.commands[idx] = 1;
            if (this.targetX[idx] > 45) {
               this.commands[idx] = 8;
            }
         } else if (this.targetY[idx] < 90) {
            this.commands[idx] = 5;
            if (this.targetX[idx] > 45) {
               this.commands[idx] = 6;
            }
         } else {
            this.commands[idx] = 0;
            if (this.targetX[idx] > 45) {
               this.commands[idx] = 7;
            }
         }
         break;
      case 2:
         if (this.targetY[idx] > 105) {
            this.commands[idx] = 1;
            if (this.targetX[idx] < 118) {
               this.commands[idx] = 2;
            }
         } else if (this.targetY[idx] < 90) {
            this.commands[idx] = 5;
            if (this.targetX[idx] < 118) {
               this.commands[idx] = 4;
            }
         } else {
            // Inside the band, zones 2 and 4 align horizontally with the tracked position instead
            // of choosing a fixed command.
            this.alignCommand(idx);
         }
         break;
      case 3:
         if (this.targetY[idx] < 280) {
            this.commands[idx] = 5;
            if (this.targetX[idx] > 45) {
               this.commands[idx] = 6;
            }
         } else if (this.targetY[idx] > 310) {
            this.commands[idx] = 1;
            if (this.targetX[idx] > 45) {
               this.commands[idx] = 8;
            }
         } else {
            this.commands[idx] = 0;
            if (this.targetX[idx] > 45) {
               this.commands[idx] = 7;
            }
         }
         break;
      case 4:
         if (this.targetY[idx] < 280) {
            this.commands[idx] = 5;
            if (this.targetX[idx] < 118) {
               this.commands[idx] = 4;
            }
         } else if (this.targetY[idx] > 310) {
            this.commands[idx] = 1;
            if (this.targetX[idx] < 118) {
               this.commands[idx] = 2;
            }
         } else {
            this.alignCommand(idx);
         }
         break;
      }

   }

   /**
    * Command 0 when the target is within 20 pixels of posX, 3 when it is further left, and 7 when
    * it is further right.
    */
   private void alignCommand(int idx) {
      this.commands[idx] = 0;
      if (this.targetX[idx] < this.posX - 20) {
         this.commands[idx] = 3;
      } else if (this.targetX[idx] > this.posX + 20) {
         this.commands[idx] = 7;
      }

   }

   public final void setCommand(int idx, int value) {
      this.commands[idx] = value;
   }

   public final int getCommand(int idx) {
      return this.commands[idx];
   }
}
