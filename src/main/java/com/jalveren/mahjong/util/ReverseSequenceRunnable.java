/*
 * Plays one nine-frame step of the carousel backward. When frameIndex modulo 4 is q, it loads
 * block q - 1 (wrapping to 3), from frame 9(q-1) + 8 down to 9(q-1), with a 50 ms pause after
 * each, then lowers frameIndex by one. For non-negative values, a forward run from q leaves q + 1,
 * and a reverse run from there plays the same nine frames in the opposite order and returns to q.
 */
package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ApplicationContext;

final class ReverseSequenceRunnable implements Runnable {
    @Override
    public final void run() {
        // Nine iterations, one per frame, so a step spends at least 450 ms sleeping.
        for (int i = 0; i < 9; i++) {
            // frameIndex changes only on the ninth iteration, so one block plays; a remainder of 0
            // selects the highest block, not block 0.
            switch (Math.abs(ApplicationContext.frameIndex % 4)) {
                // frameIndex 0, 4, 8 and so on gives frames 35 down to 27, the block a forward run
                // from frameIndex 3 loads.
                case 0: {
                    switch (i) {
                        case 0:
                            LobbyFieldCarousel.loadFrame(35);
                            break;
                        case 1:
                            LobbyFieldCarousel.loadFrame(34);
                            break;
                        case 2:
                            LobbyFieldCarousel.loadFrame(33);
                            break;
                        case 3:
                            LobbyFieldCarousel.loadFrame(32);
                            break;
                        case 4:
                            LobbyFieldCarousel.loadFrame(31);
                            break;
                        case 5:
                            LobbyFieldCarousel.loadFrame(30);
                            break;
                        case 6:
                            LobbyFieldCarousel.loadFrame(29);
                            break;
                        case 7:
                            LobbyFieldCarousel.loadFrame(28);
                            break;
                        case 8:
                            LobbyFieldCarousel.loadFrame(27);
                            // Lowering frameIndex after the last frame turns 4 into 3, for
                            // example, so the next reverse run plays frames 26 down to 18.
                            ApplicationContext.frameIndex -= 1;
                            break;
                    }
                }
				// Ends case 0; without this break, control would fall into case 1 and load a
				// second frame on each iteration.
				break;
                // frameIndex 1, 5, 9 and so on gives frames 8 down to 0, undoing a forward run
                // that started from 0, 4, 8 and so on.
                case 1: {
					switch (i) {
					   case 0:
						   LobbyFieldCarousel.loadFrame(8);
						   break;
					   case 1:
						   LobbyFieldCarousel.loadFrame(7);
						   break;
					   case 2:
						   LobbyFieldCarousel.loadFrame(6);
						   break;
					   case 3:
						   LobbyFieldCarousel.loadFrame(5);
						   break;
					   case 4:
						   LobbyFieldCarousel.loadFrame(4);
						   break;
					   case 5:
						   LobbyFieldCarousel.loadFrame(3);
						   break;
					   case 6:
						   LobbyFieldCarousel.loadFrame(2);
						   break;
					   case 7:
						   LobbyFieldCarousel.loadFrame(1);
						   break;
					   case 8:
						   LobbyFieldCarousel.loadFrame(0);
						   ApplicationContext.frameIndex -= 1;
						   break;
				   }
			   }
               break;
                // frameIndex 2, 6, 10 and so on gives frames 17 down to 9.
                case 2: {
                    switch (i) {
                        case 0:
                            LobbyFieldCarousel.loadFrame(17);
                            break;
                        case 1:
                            LobbyFieldCarousel.loadFrame(16);
                            break;
                        case 2:
                            LobbyFieldCarousel.loadFrame(15);
                            break;
                        case 3:
                            LobbyFieldCarousel.loadFrame(14);
                            break;
                        case 4:
                            LobbyFieldCarousel.loadFrame(13);
                            break;
                        case 5:
                            LobbyFieldCarousel.loadFrame(12);
                            break;
                        case 6:
                            LobbyFieldCarousel.loadFrame(11);
                            break;
                        case 7:
                            LobbyFieldCarousel.loadFrame(10);
                            break;
                        case 8:
                            LobbyFieldCarousel.loadFrame(9);
                            ApplicationContext.frameIndex -= 1;
                            break;
                    }
                }
				break;
                // frameIndex 3, 7, 11 and so on gives frames 26 down to 18.
                case 3: {
					switch (i) {
					   case 0:
						   LobbyFieldCarousel.loadFrame(26);
						   break;
					   case 1:
						   LobbyFieldCarousel.loadFrame(25);
						   break;
					   case 2:
						   LobbyFieldCarousel.loadFrame(24);
						   break;
					   case 3:
						   LobbyFieldCarousel.loadFrame(23);
						   break;
					   case 4:
						   LobbyFieldCarousel.loadFrame(22);
						   break;
					   case 5:
						   LobbyFieldCarousel.loadFrame(21);
						   break;
					   case 6:
						   LobbyFieldCarousel.loadFrame(20);
						   break;
					   case 7:
						   LobbyFieldCarousel.loadFrame(19);
						   break;
					   case 8:
						   LobbyFieldCarousel.loadFrame(18);
						   ApplicationContext.frameIndex -= 1;
						   break;
				   }
			   }
			   break;
            }
			// Raised after each frame, the same as in the forward runnable.
			ApplicationContext.needsRedraw = true;
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // An interrupt cuts only that pause short; the remaining frames still load.
                e.printStackTrace();
            }
        }
        // Set once after the ninth frame and never cleared here.
        ApplicationContext.sequenceDone = true;
    }
}
