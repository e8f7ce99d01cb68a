/*
 * Plays one nine-frame step of a carousel animation forward. ApplicationContext.frameIndex modulo
 * 4 picks block q, and LobbyFieldCarousel.loadFrame gets indexes 9q to 9q + 8 in order, with a 50
 * ms pause after each. After the last frame, frameIndex rises by one. needsRedraw is set after
 * every frame and sequenceDone once the step ends, and these shared static fields carry the run's
 * progress.
 */
package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;

final class ForwardSequenceRunnable implements Runnable {
    @Override
    public final void run() {
        // Nine iterations, one per frame, so the run lasts at least 9 × 50 ms = 450 ms on whatever
        // thread executes it.
        for (int i = 0; i < 9; i++) {
            // The remainder is read again on each iteration, but frameIndex changes only on the
            // last one, so all nine frames come from one block. Math.abs maps a negative
            // remainder, so -1 % 4 = -1 gives block 1.
            switch (Math.abs(ApplicationContext.frameIndex % 4)) {
                case 0: {
                    switch (i) {
                        case 0:
                            LobbyFieldCarousel.loadFrame(0);
                            break;
                        case 1:
                            LobbyFieldCarousel.loadFrame(1);
                            break;
                        case 2:
                            LobbyFieldCarousel.loadFrame(2);
                            break;
                        case 3:
                            LobbyFieldCarousel.loadFrame(3);
                            break;
                        case 4:
                            LobbyFieldCarousel.loadFrame(4);
                            break;
                        case 5:
                            LobbyFieldCarousel.loadFrame(5);
                            break;
                        case 6:
                            LobbyFieldCarousel.loadFrame(6);
                            break;
                        case 7:
                            LobbyFieldCarousel.loadFrame(7);
                            break;
                        case 8:
                            LobbyFieldCarousel.loadFrame(8);
                            // Raising frameIndex only after the ninth frame means the next run
                            // plays the following block, here frames 9 to 17.
                            ApplicationContext.frameIndex += 1;
                            break;
                    }
                }
				// This break sits outside the braces. Without it, block 0 would fall into block 1,
				// load two frames per iteration and raise frameIndex twice.
				break;
                // frameIndex 1, 5, 9 and so on gives frames 9 through 17, and block 2 plays on the
                // next run.
                case 1: {
					switch (i) {
					   case 0:
						   LobbyFieldCarousel.loadFrame(9);
						   break;
					   case 1:
						   LobbyFieldCarousel.loadFrame(10);
						   break;
					   case 2:
						   LobbyFieldCarousel.loadFrame(11);
						   break;
					   case 3:
						   LobbyFieldCarousel.loadFrame(12);
						   break;
					   case 4:
						   LobbyFieldCarousel.loadFrame(13);
						   break;
					   case 5:
						   LobbyFieldCarousel.loadFrame(14);
						   break;
					   case 6:
						   LobbyFieldCarousel.loadFrame(15);
						   break;
					   case 7:
						   LobbyFieldCarousel.loadFrame(16);
						   break;
					   case 8:
						   LobbyFieldCarousel.loadFrame(17);
						   ApplicationContext.frameIndex += 1;
						   break;
				   }
			   }
               break;
                case 2: {
                    switch (i) {
                        case 0:
                            LobbyFieldCarousel.loadFrame(18);
                            break;
                        case 1:
                            LobbyFieldCarousel.loadFrame(19);
                            break;
                        case 2:
                            LobbyFieldCarousel.loadFrame(20);
                            break;
                        case 3:
                            LobbyFieldCarousel.loadFrame(21);
                            break;
                        case 4:
                            LobbyFieldCarousel.loadFrame(22);
                            break;
                        case 5:
                            LobbyFieldCarousel.loadFrame(23);
                            break;
                        case 6:
                            LobbyFieldCarousel.loadFrame(24);
                            break;
                        case 7:
                            LobbyFieldCarousel.loadFrame(25);
                            break;
                        case 8:
                            LobbyFieldCarousel.loadFrame(26);
                            ApplicationContext.frameIndex += 1;
                            break;
                    }
                }
				break;
                // frameIndex 3, 7, 11 and so on gives frames 27 through 35; the increment then
                // wraps back to block 0.
                case 3: {
					switch (i) {
					   case 0:
						   LobbyFieldCarousel.loadFrame(27);
						   break;
					   case 1:
						   LobbyFieldCarousel.loadFrame(28);
						   break;
					   case 2:
						   LobbyFieldCarousel.loadFrame(29);
						   break;
					   case 3:
						   LobbyFieldCarousel.loadFrame(30);
						   break;
					   case 4:
						   LobbyFieldCarousel.loadFrame(31);
						   break;
					   case 5:
						   LobbyFieldCarousel.loadFrame(32);
						   break;
					   case 6:
						   LobbyFieldCarousel.loadFrame(33);
						   break;
					   case 7:
						   LobbyFieldCarousel.loadFrame(34);
						   break;
					   case 8:
						   LobbyFieldCarousel.loadFrame(35);
						   ApplicationContext.frameIndex += 1;
						   break;
				   }
			   }
			   break;
            }
			// Set after every frame rather than once per step, so the redraw flag is raised for
			// each loaded frame.
			ApplicationContext.needsRedraw = true;
            try {
                // An interrupt only prints its trace and cuts that one pause short; the loop keeps
                // going.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Set only after all nine frames; this runnable never clears it.
        ApplicationContext.sequenceDone = true;
    }
}
