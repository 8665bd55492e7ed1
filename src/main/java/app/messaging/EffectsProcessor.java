/*
 * Transforms interleaved 16-bit little-endian PCM, mono or stereo, in place with one of many
 * selectable effects. Every filter, delay line and oscillator phase lives in static fields, so
 * each effect continues smoothly from one call to the next. processAudio clears all of that state
 * when the state reference changes. It then decodes the bytes into the work arrays in chunks of up
 * to 2048 frames, dispatches on TextBuilder.ordinal of the mode value to inline code or to the
 * apply helpers, and re-encodes the results into the same bytes. The helpers and inline effects
 * share modulationPhase, the flanger buffers and the delay state. setParameters supplies the
 * clamped settings used by the room effect.
 */
package app.messaging;

import java.util.Arrays;
import util.TextBuilder;

/**
 * Declared abstract and holding only static members, so all callers share a single set of effect
 * histories and settings.
 */
public abstract class EffectsProcessor {
   /**
    * Selected effect. processAudio compares this reference, not its value, with lastState.
    * Assigning a new IntBox, even with the same number, clears all effect history. Changing the
    * value inside the current box switches effect without a reset. A value of 1 leaves the audio
    * untouched.
    */
   public static volatile IntBox state = new IntBox(1);
   /**
    * Starts null, so the first call with a non-null state runs the reset.
    */
   public static IntBox lastState = null;

   /**
    * Room-effect settings, written by setParameters in the 0..100 range and read by case 1 each
    * chunk. stage1 drives the single long echo line and stage2 drives the comb and allpass
    * network.
    */
   public static volatile boolean stage1Enabled = true;
   public static volatile int stage1Amount = 35;
   public static volatile boolean stage2Enabled = true;
   public static volatile int stage2Amount = 50;
   public static volatile int sizeAmount = 60;
   /**
    * Delay lines for applyDelay. Their 8192 length must match the constant that readLinearShort
    * uses to wrap indices.
    */
   public static final short[] delayBufferLeft = new short[8192];
   public static final short[] delayBufferRight = new short[8192];
   public static int delayIndex = 0;
   /**
    * Position of the read heads within one sweep cycle, kept in [0, 1) by applyDelay.
    */
   public static float delayFraction = 0.0F;
   /**
    * 48000-sample histories used by the stage1 echo of the room effect and by the 90 ms echo of
    * case 23. reverbIndex is their shared write position.
    */
   public static final float[] reverbBufferLeft = new float[48000];
   public static final float[] reverbBufferRight = new float[48000];
   public static int reverbIndex = 0;
   public static float reverbLastLeft = 0.0F;
   public static float reverbLastRight = 0.0F;
   /**
    * Eight feedback comb lines per channel. Only the first combSizes entries of each 3200-slot
    * array are used, because sizes are capped at 3199.
    */
   public static final float[][] combBuffersLeft = new float[8][3200];
   public static final float[][] combBuffersRight = new float[8][3200];
   public static final int[] combPosLeft = new int[8];
   public static final int[] combPosRight = new int[8];
   /**
    * One-pole low-pass memory inside each comb's feedback path, which darkens each repeat.
    */
   public static final float[] combDampLeft = new float[8];
   public static final float[] combDampRight = new float[8];
   /**
    * Allpass stages that follow the combs. Case 12 also reuses the first buffer of each channel
    * with fixed loop lengths of 400 and 423.
    */
   public static final float[][] allpassBuffersLeft = new float[4][1024];
   public static final float[][] allpassBuffersRight = new float[4][1024];
   public static final int[] allpassPosLeft = new int[4];
   public static final int[] allpassPosRight = new int[4];
   /**
    * Base lengths at 44100 Hz, scaled each chunk by sample rate and sizeAmount. The right channel
    * adds 23 to each length, so the two channels never share a loop length.
    */
   public static final int[] combLengths = new int[]{1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617};
   public static final int[] allpassLengths = new int[]{556, 441, 341, 225};
   /**
    * Scaled lengths, recomputed at the start of every room-effect chunk.
    */
   public static final int[] combSizesLeft = new int[8];
   public static final int[] combSizesRight = new int[8];
   public static final int[] allpassSizesLeft = new int[4];
   public static final int[] allpassSizesRight = new int[4];
   /**
    * Oscillator phases in radians, each pulled back by 2π once it passes 2π. modulationPhase is
    * advanced by chorus, flanger and several inline effects.
    */
   public static double tremoloPhase = (double)0.0F;
   public static double modulationPhase = (double)0.0F;
   public static double vibratoPhase = (double)0.0F;
   /**
    * Filter memories used by applyLowPass. Case 9 also uses filterState* as a plain low-pass
    * accumulator. They are cleared only on an effect change.
    */
   public static double prevInputLeft = (double)0.0F;
   public static double filterStateLeft = (double)0.0F;
   public static double filterOutLeft = (double)0.0F;
   public static double prevInputRight = (double)0.0F;
   public static double filterStateRight = (double)0.0F;
   public static double filterOutRight = (double)0.0F;
   /**
    * 2048-sample chorus histories. In mono the right buffer receives the left input.
    */
   public static final float[] chorusBufferLeft = new float[2048];
   public static final float[] chorusBufferRight = new float[2048];
   public static int chorusIndex = 0;
   /**
    * Shared by applyFlanger and cases 15 and 17, each of which writes and reads at flangerIndex.
    */
   public static final float[] flangerBufferLeft = new float[2048];
   public static final float[] flangerBufferRight = new float[2048];
   public static int flangerIndex = 0;
   /**
    * One-pole low-pass states for case 17.
    */
   public static double lowPassLeft = (double)0.0F;
   public static double lowPassRight = (double)0.0F;
   /**
    * Envelope followers for case 13.
    */
   public static double envelopeLeft = (double)0.0F;
   public static double envelopeRight = (double)0.0F;
   /**
    * Xorshift state for case 13. It is restored to the same starting value on every reset, so each
    * switch replays the same noise sequence.
    */
   public static int noiseSeed = 1597463007;
   /**
    * Position within the current hold period of applySampleHold. It and the held values persist
    * across chunks and calls.
    */
   public static int holdCounter = 0;
   public static short heldLeft = 0;
   public static short heldRight = 0;
   /**
    * Per-chunk decoded samples. Their 2048 length sets the maximum chunk size in processAudio.
    */
   public static final short[] workLeft = new short[2048];
   public static final short[] workRight = new short[2048];
   /**
    * Copies of the input taken by applyWetDryMix before the delay overwrites left and right.
    */
   public static final short[] dryLeft = new short[2048];
   public static final short[] dryRight = new short[2048];

   // Applies the currently selected effect in place to 16-bit little-endian PCM data.
   public static void processAudio(int bytesRead, int sampleRate, int channels, byte[] buffer) {
      // Returns without touching the buffer when the buffer is null or empty, the channel count is
      // not 1 or 2, the rate is not positive, or bytesRead exceeds the buffer.
      if (buffer != null && bytesRead > 0 && (channels == 1 || channels == 2) && sampleRate > 0 && buffer.length >= 0 && bytesRead <= buffer.length) {
         IntBox current = state;
         if (current != lastState) {
            // A new effect was selected: clear all effect state.
            Arrays.fill(delayBufferLeft, (short)0);
            Arrays.fill(delayBufferRight, (short)0);
            delayIndex = 0;
            delayFraction = 0.0F;
            Arrays.fill(reverbBufferLeft, 0.0F);
            Arrays.fill(reverbBufferRight, 0.0F);
            reverbIndex = 0;
            reverbLastLeft = 0.0F;
            reverbLastRight = 0.0F;

            for(int comb = 0; comb < 8; ++comb) {
               Arrays.fill(combBuffersLeft[comb], 0.0F);
               Arrays.fill(combBuffersRight[comb], 0.0F);
               combPosLeft[comb] = 0;
               combPosRight[comb] = 0;
               combDampLeft[comb] = 0.0F;
               combDampRight[comb] = 0.0F;
            }

            for(int ap = 0; ap < 4; ++ap) {
               Arrays.fill(allpassBuffersLeft[ap], 0.0F);
               Arrays.fill(allpassBuffersRight[ap], 0.0F);
               allpassPosLeft[ap] = 0;
               allpassPosRight[ap] = 0;
            }

            Arrays.fill(chorusBufferLeft, 0.0F);
            Arrays.fill(chorusBufferRight, 0.0F);
            chorusIndex = 0;
            Arrays.fill(flangerBufferLeft, 0.0F);
            Arrays.fill(flangerBufferRight, 0.0F);
            flangerIndex = 0;
            lowPassLeft = lowPassRight = envelopeLeft = envelopeRight = 0.0;
            noiseSeed = 1597463007;
            heldLeft = heldRight = 0;
            holdCounter = 0;
            modulationPhase = vibratoPhase = tremoloPhase = 0.0;
            filterOutRight = filterStateRight = prevInputRight = 0.0;
            filterOutLeft = filterStateLeft = prevInputLeft = 0.0;
            // Recorded after clearing, so the reset runs once per switch.
            lastState = current;
         }

         // Mode is read once per call, so a change made mid-call applies from the next call.
         int mode = current.value;
         // Mode 1 is a bypass: the bytes are neither decoded nor rewritten, though a switch to it
         // still clears the state above.
         if (mode != 1) {
            int bytesPerFrame = channels * 2;
            // Only whole frames are processed. In stereo, bytesRead 10 gives 4-byte frames and
            // totalFrames 2, leaving the last 2 bytes untouched.
            int totalFrames = bytesRead / bytesPerFrame;
            int offset = 0;

            while(offset < totalFrames) {
               // Chunks never exceed the 2048-entry work arrays, so 5000 frames run as 2048, 2048
               // and 904.
               int chunkFrames = Math.min(workLeft.length, totalFrames - offset);
               short[] left = workLeft;
               // A null right array is how every effect below recognizes mono.
               short[] right = channels > 1 ? workRight : null;

               for(int i = 0; i < chunkFrames; ++i) {
                  int byteIndex = (offset + i) * bytesPerFrame;
                  // Low byte then high byte, each masked to stop sign extension. Bytes 0x34, 0x12
                  // give 4660, and 0xFF, 0xFF give -1 after the short cast.
                  left[i] = (short)((buffer[byteIndex] & 255) | (buffer[byteIndex + 1] & 255) << 8);
                  if (channels > 1) {
                     right[i] = (short)((buffer[byteIndex + 2] & 255) | (buffer[byteIndex + 3] & 255) << 8);
                  }
               }

               // The case numbers are the values TextBuilder.ordinal returns for mode. A value
               // matching no case writes the decoded samples back unchanged.
               switch (TextBuilder.ordinal(mode)) {
                  case 1:
                     // A stage is active only when enabled and its amount is above zero. With both
                     // stages inactive, the chunk is written back unchanged.
                     boolean stage1Active = stage1Enabled && stage1Amount > 0;
                     boolean stage2Active = stage2Enabled && stage2Amount > 0;
                     if (stage1Active || stage2Active) {
                        boolean stereo = right != null;
                        // Squared, so the comb level grows slowly at low settings: the default 50
                        // gives 0.25.
                        float combMixLevel = (float)stage2Amount / 100.0F;
                        combMixLevel *= combMixLevel;
                        float roomSizeNorm = (float)sizeAmount / 100.0F;
                        // Comb feedback rises from 0.7 at size 0 to 0.97 at size 100. The default
                        // 60 gives about 0.7 + 0.27 * 0.542 = 0.846, below 1, so the combs decay.
                        float combFeedback = (float)Math.pow((double)roomSizeNorm, 1.2) * 0.27F + 0.7F;
                        // Length multiplier. At 44100 Hz and size 60 it is 1.05, so the first left
                        // comb is round(1116 * 1.05) = 1172 samples. At 96000 Hz the same setting
                        // gives about 2.29, and the longer combs hit the 3199 cap.
                        float roomSizeScale = (float)sampleRate / 44100.0F * (0.72F + roomSizeNorm * 0.55F);

                        for(int i = 0; i < 8; ++i) {
                           // Clamped between 16 and the array length minus one, so every position
                           // stays inside its buffer.
                           combSizesLeft[i] = Math.min(combBuffersLeft[i].length - 1, Math.max(16, Math.round((float)combLengths[i] * roomSizeScale)));
                           if (stereo) {
                              combSizesRight[i] = Math.min(combBuffersRight[i].length - 1, Math.max(16, Math.round((float)(combLengths[i] + 23) * roomSizeScale)));
                           }
                        }

                        for(int i = 0; i < 4; ++i) {
                           allpassSizesLeft[i] = Math.min(allpassBuffersLeft[i].length - 1, Math.max(8, Math.round((float)allpassLengths[i] * roomSizeScale)));
                           if (stereo) {
                              allpassSizesRight[i] = Math.min(allpassBuffersRight[i].length - 1, Math.max(8, Math.round((float)(allpassLengths[i] + 23) * roomSizeScale)));
                           }
                        }

                        // The stage1 echo is 190 ms long: 8379 samples at 44100 Hz. It is capped
                        // below the 48000-slot buffer, which limits it only above about 252 kHz.
                        int reverbDelaySamples = Math.min(reverbBufferLeft.length - 1, sampleRate * 190 / 1000);
                        // At the default 35, feedback is 0.1 + 0.35 * 0.45 = 0.2575 and the level
                        // is 0.35^1.5, about 0.207.
                        float reverbFeedback = 0.1F + (float)stage1Amount / 100.0F * 0.45F;
                        float reverbLevel = (float)Math.pow((double)((float)stage1Amount / 100.0F), (double)1.5F);
                        // Dry gain drops by 35% of each active wet level but never falls below
                        // 0.2. The defaults give 1 - 0.0875 - 0.0725 = 0.84.
                        float dryLevel = Math.max(0.2F, 1.0F - (stage2Active ? combMixLevel * 0.35F : 0.0F) - (stage1Active ? reverbLevel * 0.35F : 0.0F));

                        for(int i = 0; i < chunkFrames; ++i) {
                           float inLeft = (float)left[i];
                           float inRight = stereo ? (float)right[i] : inLeft;
                           float combLeft = 0.0F;
                           float combRight = 0.0F;
                           if (stage2Active) {
                              float combSumL = 0.0F;
                              float combSumR = 0.0F;

                              int j;
                              int outL;
                              float[] bufferL;
                              for(j = 0; j < 8; ++j) {
                                 outL = combPosLeft[j];
                                 int lenL = combSizesLeft[j];
                                 bufferL = combBuffersLeft[j];
                                 float bufOut = bufferL[outL];
                                 // Each comb feeds back a one-pole low-passed copy of its output
                                 // (36% old, 64% new) scaled by combFeedback, so the tail loses
                                 // high frequencies on every pass.
                                 combDampLeft[j] = combDampLeft[j] * 0.36F + bufOut * 0.64F;
                                 bufferL[outL] = inLeft + combDampLeft[j] * combFeedback;
                                 ++outL;
                                 // Wraps at the current scaled length. If the size shrank below
                                 // the stored position, the position returns to 0 after this step.
                                 // Reads stay in range because sizes are capped below the array
                                 // length.
                                 if (outL >= lenL) {
                                    outL = 0;
                                 }

                                 combPosLeft[j] = outL;
                                 combSumL += bufOut;
                                 if (stereo) {
                                    int outR = combPosRight[j];
                                    int lenR = combSizesRight[j];
                                    float[] bufferR = combBuffersRight[j];
                                    float bufOutR = bufferR[outR];
                                    combDampRight[j] = combDampRight[j] * 0.36F + bufOutR * 0.64F;
                                    bufferR[outR] = inRight + combDampRight[j] * combFeedback;
                                    ++outR;
                                    if (outR >= lenR) {
                                       outR = 0;
                                    }

                                    combPosRight[j] = outR;
                                    combSumR += bufOutR;
                                 }
                              }

                              // The eight combs are averaged. Values below 1e-15 are forced to
                              // zero, so a fading tail settles at exactly zero.
                              combLeft = combSumL * 0.125F;
                              if (Math.abs(combLeft) < 1.0E-15F) {
                                 combLeft = 0.0F;
                              }

                              // In mono, combSumR stays 0 and combRight is never used.
                              combRight = combSumR;
                              if (stereo) {
                                 combRight = combSumR * 0.125F;
                                 if (Math.abs(combRight) < 1.0E-15F) {
                                    combRight = 0.0F;
                                 }
                              }

                              for(j = 0; j < 4; ++j) {
                                 outL = allpassPosLeft[j];
                                 int lenLx = allpassSizesLeft[j];
                                 bufferL = allpassBuffersLeft[j];
                                 float delayed = bufferL[outL];
                                 // Allpass stage with gain 0.5: it stores the input plus half the
                                 // delayed value and outputs the delayed value minus the input.
                                 bufferL[outL] = combLeft + delayed * 0.5F;
                                 combLeft = -combLeft + delayed;
                                 ++outL;
                                 if (outL >= lenLx) {
                                    outL = 0;
                                 }

                                 allpassPosLeft[j] = outL;
                                 if (stereo) {
                                    int outRx = allpassPosRight[j];
                                    int lenRx = allpassSizesRight[j];
                                    float[] bufferRx = allpassBuffersRight[j];
                                    float delay = bufferRx[outRx];
                                    bufferRx[outRx] = combRight + delay * 0.5F;
                                    combRight = -combRight + delay;
                                    ++outRx;
                                    if (outRx >= lenRx) {
                                       outRx = 0;
                                    }

                                    allpassPosRight[j] = outRx;
                                 }
                              }
                           }

                           float roomLeft = 0.0F;
                           float roomRight = 0.0F;
                           if (stage1Active) {
                              int writePos = reverbIndex;
                              // The read position trails the write position by reverbDelaySamples,
                              // wrapping to the top of the buffer when it goes negative.
                              int readPos = writePos - reverbDelaySamples;
                              if (readPos < 0) {
                                 readPos += reverbBufferLeft.length;
                              }

                              // The echo is smoothed with the previous output (65% new, 35% old)
                              // and fed back with reverbFeedback, giving a darkening repeat every
                              // 190 ms.
                              roomLeft = reverbBufferLeft[readPos] * 0.65F + reverbLastLeft * 0.35F;
                              reverbLastLeft = roomLeft;
                              reverbBufferLeft[writePos] = inLeft + roomLeft * reverbFeedback;
                              if (stereo) {
                                 roomRight = reverbBufferRight[readPos] * 0.65F + reverbLastRight * 0.35F;
                                 reverbLastRight = roomRight;
                                 reverbBufferRight[writePos] = inRight + roomRight * reverbFeedback;
                              }

                              ++writePos;
                              reverbIndex = writePos;
                              // reverbIndex advances only while stage1 is active.
                              if (writePos >= reverbBufferLeft.length) {
                                 reverbIndex = 0;
                              }
                           }

                           // Sum of the dry, comb and echo paths, each included only when active,
                           // then soft-limited by saturateToShort.
                           short outLeft = saturateToShort(inLeft * dryLevel + (stage2Active ? combLeft * combMixLevel : 0.0F) + (stage1Active ? roomLeft * reverbLevel : 0.0F));
                           left[i] = outLeft;
                           if (stereo) {
                              short outRight = saturateToShort(inRight * dryLevel + (stage2Active ? combRight * combMixLevel : 0.0F) + (stage1Active ? roomRight * reverbLevel : 0.0F));
                              right[i] = outRight;
                           }
                        }
                     }
                     break;
                  case 2:
                     applyDelay(left, right, chunkFrames, 0.74F, sampleRate);
                     break;
                  case 3:
                     applyDelay(left, right, chunkFrames, 1.44F, sampleRate);
                     break;
                  case 4:
                     applyTremolo(left, right, chunkFrames, sampleRate, 58.0);
                     break;
                  case 5:
                     applyLowPass(left, right, chunkFrames, sampleRate, 400, 3400, 1.8);
                     break;
                  case 6:
                     applyLowPass(left, right, chunkFrames, sampleRate, 600, 3600, 3.0);
                     break;
                  case 7:
                     applyDelay(left, right, chunkFrames, 0.6F, sampleRate);
                     // After a 0.6-speed pass through applyDelay, the amplitude swings between
                     // 0.64 and 1.0 at 4.5 Hz, applied equally to both channels.
                     double vibratoStep = (Math.PI * 2D * 4.5) / (double)sampleRate;

                     for(int i = 0; i < chunkFrames; ++i) {
                        double vibrato = 0.82 + Math.sin(vibratoPhase) * 0.18;
                        vibratoPhase += vibratoStep;
                        if (vibratoPhase > (Math.PI * 2D)) {
                           vibratoPhase -= Math.PI * 2D;
                        }

                        left[i] = saturateToShort((float)((double)left[i] * vibrato));
                        if (right != null) {
                           right[i] = saturateToShort((float)((double)right[i] * vibrato));
                        }
                     }
                     break;
                  case 8:
                     applyDelay(left, right, chunkFrames, 1.15F, sampleRate);
                     double panStep = (Math.PI * 2D * 12.0) / (double)sampleRate;

                     for(int i = 0; i < chunkFrames; ++i) {
                        // Both channels get the same gain, moving between 0.35 and 1.0 at 12 Hz,
                        // after a 1.15-speed pass through applyDelay.
                        double pan = 0.35 + (Math.sin(modulationPhase) * 0.5 + 0.5) * 0.65;
                        modulationPhase += panStep;
                        if (modulationPhase > (Math.PI * 2D)) {
                           modulationPhase -= Math.PI * 2D;
                        }

                        left[i] = saturateToShort((float)((double)left[i] * pan));
                        if (right != null) {
                           right[i] = saturateToShort((float)((double)right[i] * pan));
                        }
                     }
                     break;
                  case 9:
                     // One-pole low-pass coefficient for a 650 Hz cutoff: about 0.0884 at 44100
                     // Hz.
                     double wah = 1.0 - Math.exp(-6.283185307179586 * 650.0 / (double)sampleRate);

                     for(int i = 0; i < chunkFrames; ++i) {
                        // This local state shadows the static state field within the loop.
                        double state = filterStateLeft;
                        left[i] = saturateToShort((float)(filterStateLeft += ((double)left[i] - state) * wah));
                        if (right != null) {
                           state = filterStateRight;
                           right[i] = saturateToShort((float)(filterStateRight += ((double)right[i] - state) * wah));
                        }
                     }

                     // The low-passed signal then goes through a 0.9 Hz flanger at 30% wet.
                     applyFlanger(left, right, chunkFrames, sampleRate, 0.9, 0.3F);
                     break;
                  case 10:
                     applyChorus(left, right, chunkFrames, sampleRate);
                     break;
                  case 11:
                     applyLowPass(left, right, chunkFrames, sampleRate, 300, 2800, 2.2);
                     break;
                  case 12:
                     // Computed once per chunk rather than per frame. The speed ratio, between
                     // 0.85 and 1.05, therefore steps between chunks while modulationPhase moves
                     // only 2π * 1.2 / sampleRate per chunk.
                     float feedbackTone = 0.95F + (float)Math.sin(modulationPhase) * 0.1F;
                     modulationPhase += (Math.PI * 2D * 1.2) / (double)sampleRate;
                     if (modulationPhase > (Math.PI * 2D)) {
                        modulationPhase -= Math.PI * 2D;
                     }

                     applyDelay(left, right, chunkFrames, feedbackTone, sampleRate);

                     for(int i = 0; i < chunkFrames; ++i) {
                        float inLeft = (float)left[i];
                        float inRight = right != null ? (float)right[i] : inLeft;
                        // A single allpass-like stage per channel reuses the first allpass buffers
                        // with 400- and 423-sample loops. The output works out to 0.1 * input +
                        // 0.45 * delayed.
                        float delayedLeft = allpassBuffersLeft[0][allpassPosLeft[0]];
                        allpassBuffersLeft[0][allpassPosLeft[0]] = inLeft + delayedLeft * 0.6F;
                        allpassPosLeft[0] = (allpassPosLeft[0] + 1) % 400;
                        left[i] = saturateToShort(inLeft * 0.55F + (-inLeft + delayedLeft) * 0.45F);
                        if (right != null) {
                           float delayedRight = allpassBuffersRight[0][allpassPosRight[0]];
                           allpassBuffersRight[0][allpassPosRight[0]] = inRight + delayedRight * 0.6F;
                           allpassPosRight[0] = (allpassPosRight[0] + 1) % 423;
                           right[i] = saturateToShort(inRight * 0.55F + (-inRight + delayedRight) * 0.45F);
                        }
                     }
                     break;
                  case 13:
                     // Coefficients for 4 ms attack and 35 ms release time constants.
                     double attackCoeff = 1.0 - Math.exp(-1.0 / (0.004 * (double)sampleRate));
                     double releaseCoeff = 1.0 - Math.exp(-1.0 / (0.035 * (double)sampleRate));

                     for(int i = 0; i < chunkFrames; ++i) {
                        float inLeft = (float)left[i];
                        float inRight = right != null ? (float)right[i] : 0.0F;
                        double magL = Math.abs((double)inLeft);
                        double magR = Math.abs((double)inRight);
                        double prevEnv = envelopeLeft;
                        // The follower rises quickly toward a louder input and falls slowly. In
                        // mono the right follower tracks zero.
                        envelopeLeft += (magL - prevEnv) * (magL > prevEnv ? attackCoeff : releaseCoeff);
                        prevEnv = envelopeRight;
                        envelopeRight += (magR - prevEnv) * (magR > prevEnv ? attackCoeff : releaseCoeff);
                        // Two xorshift steps per frame: one noise value for each channel.
                        int noiseState = noiseSeed;
                        noiseState ^= noiseState << 13;
                        noiseState ^= noiseState >>> 17;
                        noiseState ^= noiseState << 5;
                        // The upper 16 bits of the state, scaled to [-1, 1).
                        float noiseLeft = (float)(noiseState >> 16) / 32768.0F;
                        noiseState ^= noiseState << 13;
                        noiseState ^= noiseState >>> 17;
                        noiseState ^= noiseState << 5;
                        noiseSeed = noiseState;
                        float noiseRight = (float)(noiseSeed >> 16) / 32768.0F;
                        // Mostly noise shaped by the input's envelope, with 18% of the input kept.
                        left[i] = saturateToShort(inLeft * 0.18F + (float)envelopeLeft * noiseLeft * 0.85F);
                        if (right != null) {
                           right[i] = saturateToShort(inRight * 0.18F + (float)envelopeRight * noiseRight * 0.85F);
                        }
                     }
                     break;
                  case 14:
                     // A 1.5-speed pass through applyDelay, mixed 38% wet with the dry input.
                     applyWetDryMix(left, right, chunkFrames, sampleRate, 1.5F, 0.38F);
                     break;
                  case 15:
                     double successStep = (Math.PI * 2D * 5.0) / (double)sampleRate;

                     for(int i = 0; i < chunkFrames; ++i) {
                        // Writes before reading, and outputs only the delayed signal, with no dry
                        // part or feedback.
                        flangerBufferLeft[flangerIndex] = (float)left[i];
                        if (right != null) {
                           flangerBufferRight[flangerIndex] = (float)right[i];
                        }

                        // The delay sweeps 6 to 10 ms at 5 Hz: 264.6 to 441 samples at 44100 Hz.
                        float sweep = 0.008F + (float)Math.sin(modulationPhase) * 0.002F;
                        float delaySamples = (float)sampleRate * sweep;
                        left[i] = saturateToShort(readInterpolated(flangerBufferLeft, flangerIndex, delaySamples));
                        if (right != null) {
                           right[i] = saturateToShort(readInterpolated(flangerBufferRight, flangerIndex, delaySamples));
                        }

                        flangerIndex = (flangerIndex + 1) % flangerBufferLeft.length;
                        modulationPhase += successStep;
                        if (modulationPhase >= (Math.PI * 2D)) {
                           modulationPhase -= Math.PI * 2D;
                        }
                     }
                     break;
                  case 16:
                     applyFlanger(left, right, chunkFrames, sampleRate, 0.45, 0.48F);
                     break;
                  case 17:
                     double failureStep = (Math.PI * 2D * 0.4) / (double)sampleRate;
                     // Low-pass at 3200 Hz, or at 40% of the rate when that is lower.
                     double failFilterStep = 1.0 - Math.exp(-6.283185307179586 * Math.min(3200.0, (double)sampleRate * 0.4) / (double)sampleRate);

                     for(int i = 0; i < chunkFrames; ++i) {
                        double prev = lowPassLeft;
                        lowPassLeft += ((double)left[i] - prev) * failFilterStep;
                        if (right != null) {
                           prev = lowPassRight;
                           lowPassRight += ((double)right[i] - prev) * failFilterStep;
                        }

                        flangerBufferLeft[flangerIndex] = (float)lowPassLeft;
                        if (right != null) {
                           flangerBufferRight[flangerIndex] = (float)lowPassRight;
                        }

                        // A 21 ms delay, moved by a 0.4 Hz sweep of ±3 ms plus a 13-times-faster
                        // ripple of ±0.7 ms. At 96000 Hz the upper end passes 2046 samples, and
                        // readInterpolated clamps it.
                        float detune = (float)Math.sin(modulationPhase) * 0.003F + 0.021F;
                        detune += (float)Math.sin(modulationPhase * 13.0) * 7.0E-4F;
                        float delaySamples = (float)sampleRate * detune;
                        // The delayed, low-passed signal is scaled to about ±1, soft-clipped, then
                        // scaled back by 30000, so output peaks near 22500.
                        left[i] = saturateToShort((float)(softClip((double)readInterpolated(flangerBufferLeft, flangerIndex, delaySamples) / 28000.0) * 30000.0));
                        if (right != null) {
                           right[i] = saturateToShort((float)(softClip((double)readInterpolated(flangerBufferRight, flangerIndex, delaySamples) / 28000.0) * 30000.0));
                        }

                        flangerIndex = (flangerIndex + 1) % flangerBufferLeft.length;
                        modulationPhase += failureStep;
                        if (modulationPhase >= (Math.PI * 2D)) {
                           modulationPhase -= Math.PI * 2D;
                        }
                     }
                     break;
                  case 18:
                     // At 44100 Hz, each held value, quantized in steps of 256, repeats for 5
                     // frames.
                     applySampleHold(left, right, chunkFrames, sampleRate, 8000, 256);
                     break;
                  case 19:
                     applyDelay(left, right, chunkFrames, 0.55F, sampleRate);
                     double degradedStep = (Math.PI * 2D * 3.0) / (double)sampleRate;

                     for(int i = 0; i < chunkFrames; ++i) {
                        // Gain from 0.7 to 1.0 at 3 Hz, applied after soft-clipping the 0.55-speed
                        // signal. The clip limits the magnitude to 0.75 * 28000 = 21000 before the
                        // gain.
                        double braid = 0.85 + Math.sin(vibratoPhase) * 0.15;
                        left[i] = saturateToShort((float)((double)28000.0F * softClip((double)left[i] / 24000.0) * braid));
                        if (right != null) {
                           right[i] = saturateToShort((float)((double)28000.0F * softClip((double)right[i] / 24000.0) * braid));
                        }

                        vibratoPhase += degradedStep;
                        if (vibratoPhase >= (Math.PI * 2D)) {
                           vibratoPhase -= Math.PI * 2D;
                        }
                     }
                     break;
                  case 20:
                     applyDelay(left, right, chunkFrames, 0.9F, sampleRate);
                     applyTremolo(left, right, chunkFrames, sampleRate, 85.0);
                     applyLowPass(left, right, chunkFrames, sampleRate, 250, 3400, 1.5);
                     break;
                  case 21:
                     applyDelay(left, right, chunkFrames, 1.65F, sampleRate);
                     applyChorus(left, right, chunkFrames, sampleRate);
                     break;
                  case 22:
                     applyWetDryMix(left, right, chunkFrames, sampleRate, 0.75F, 0.45F);
                     applyChorus(left, right, chunkFrames, sampleRate);
                     break;
                  case 23:
                     applyLowPass(left, right, chunkFrames, sampleRate, 450, 3000, 1.8);
                     applyTremolo(left, right, chunkFrames, sampleRate, 110.0);
                     // A 90 ms echo offset, 3969 samples at 44100 Hz, clamped to 1..47999.
                     int mutedReverbOffset = Math.min(reverbBufferLeft.length - 1, Math.max(1, (int)((double)sampleRate * 0.09)));

                     for(int i = 0; i < chunkFrames; ++i) {
                        // Reads the input stored mutedReverbOffset frames back. Only dry input is
                        // stored, so this is a single echo with no feedback.
                        int mutedPos = (reverbIndex + reverbBufferLeft.length - mutedReverbOffset) % reverbBufferLeft.length;
                        float inLeft = (float)left[i];
                        float inRight = right != null ? (float)right[i] : 0.0F;
                        left[i] = saturateToShort(inLeft * 0.82F + reverbBufferLeft[mutedPos] * 0.18F);
                        if (right != null) {
                           right[i] = saturateToShort(inRight * 0.82F + reverbBufferRight[mutedPos] * 0.18F);
                        }

                        // In mono, the right history receives 0.
                        reverbBufferLeft[reverbIndex] = inLeft;
                        reverbBufferRight[reverbIndex] = inRight;
                        reverbIndex = (reverbIndex + 1) % reverbBufferLeft.length;
                     }
                     break;
                  case 24:
                     applySampleHold(left, right, chunkFrames, sampleRate, 6000, 1024);
                     double glitchStep = (Math.PI * 2D * 9.0) / (double)sampleRate;

                     for(int i = 0; i < chunkFrames; ++i) {
                        // Sine times 4, clipped to ±1, approximates a square wave. The gain
                        // therefore switches between 0.25 and 1.0 nine times a second, with short
                        // ramps.
                        double squareGain = Math.max(-1.0, Math.min(1.0, Math.sin(modulationPhase) * 4.0));
                        float stutter = (float)(0.625 + (double)0.375F * squareGain);
                        left[i] = saturateToShort((float)left[i] * stutter);
                        if (right != null) {
                           right[i] = saturateToShort((float)right[i] * stutter);
                        }

                        modulationPhase += glitchStep;
                        if (modulationPhase >= (Math.PI * 2D)) {
                           modulationPhase -= Math.PI * 2D;
                        }
                     }
                  // Case 24 continues here, which adds nothing.
                  default:
               }

               // Encodes back into the same byte positions, low byte first.
               for(int i = 0; i < chunkFrames; ++i) {
                  int byteIndex = (offset + i) * bytesPerFrame;
                  buffer[byteIndex] = (byte)(left[i] & 255);
                  buffer[byteIndex + 1] = (byte)(left[i] >> 8 & 255);
                  if (channels > 1 && right != null) {
                     buffer[byteIndex + 2] = (byte)(right[i] & 255);
                     buffer[byteIndex + 3] = (byte)(right[i] >> 8 & 255);
                  }
               }

               offset += chunkFrames;
            }
         }
      }

   }

   /**
    * Stores the room settings, clamping each amount to 0..100: 150 becomes 100 and -5 becomes 0.
    * processAudio picks up the new values at its next chunk.
    */
   public static void setParameters(int stage1Amount, int stage2Amount, int sizeAmount, boolean stage1Enabled, boolean stage2Enabled) {
      EffectsProcessor.stage1Enabled = stage1Enabled;
      EffectsProcessor.stage1Amount = Math.max(0, Math.min(100, stage1Amount));
      EffectsProcessor.stage2Enabled = stage2Enabled;
      EffectsProcessor.stage2Amount = Math.max(0, Math.min(100, stage2Amount));
      EffectsProcessor.sizeAmount = Math.max(0, Math.min(100, sizeAmount));
   }

   /**
    * Each frame is written at delayIndex while two read heads trail it by a drifting delay. The
    * heads therefore advance by feedback samples per frame, and the chunk replays at that speed
    * ratio: 0.74 lowers pitch and 1.44 raises it.
    */
   public static void applyDelay(short[] left, short[] right, int frames, float feedback, int sampleRate) {
      // A 42 ms window clamped to 512..2048 samples: 1852 at 44100 Hz and 512 at 8000 Hz.
      int delay = Math.min(2048, Math.max(512, sampleRate * 42 / 1000));
      // The read index is delayIndex - fraction * delay, so from one frame to the next it moves by
      // 1 - drift * delay = feedback. With 0.74 at 44100 Hz, the drift is 0.26 / 1852, about
      // 0.00014, so one sweep lasts about 7100 frames. A ratio above 1 makes the drift negative.
      float speedDrift = (1.0F - feedback) / (float)delay;

      for(int i = 0; i < frames; ++i) {
         delayBufferLeft[delayIndex] = left[i];
         if (right != null) {
            delayBufferRight[delayIndex] = right[i];
         }

         // The two while loops bring the fraction back into [0, 1) from either direction.
         delayFraction += speedDrift;

         while(delayFraction >= 1.0F) {
            --delayFraction;
         }

         while(delayFraction < 0.0F) {
            ++delayFraction;
         }

         // Two read heads half a cycle apart, crossfaded to hide the wrap-around.
         float delaySlot = delayFraction;
         float delaySlotRight = delayFraction + 0.5F;
         if (delaySlotRight >= 1.0F) {
            --delaySlotRight;
         }

         float delaySamplesA = delaySlot * (float)delay;
         float delaySamplesB = delaySlotRight * (float)delay;
         // Adding the buffer length before the float remainder keeps the index non-negative, and
         // the loop covers any negative result that remains.
         float readIndexA = ((float)delayIndex - delaySamplesA + (float)delayBufferLeft.length) % (float)delayBufferLeft.length;

         while(readIndexA < 0.0F) {
            readIndexA += (float)delayBufferLeft.length;
         }

         float readIndexB = ((float)delayIndex - delaySamplesB + (float)delayBufferLeft.length) % (float)delayBufferLeft.length;

         while(readIndexB < 0.0F) {
            readIndexB += (float)delayBufferLeft.length;
         }

         float sampleA = readLinearShort(delayBufferLeft, readIndexA);
         float sampleB = readLinearShort(delayBufferLeft, readIndexB);
         // Raised-cosine weight for head A. It is 0 when A's slot is near 0 or 1, where A jumps,
         // and 1 at slot 0.5, where head B jumps. Each head therefore wraps only while it is
         // silent.
         float mix = 0.5F * (1.0F - (float)Math.cos((double)(delaySlot * 2.0F) * Math.PI));
         float inv = 1.0F - mix;
         left[i] = saturateToShort(sampleA * mix + sampleB * inv);
         if (right != null) {
            // The right channel uses the same read positions, which works because both delay
            // buffers are 8192 long.
            float rightA = readLinearShort(delayBufferRight, readIndexA);
            float rightB = readLinearShort(delayBufferRight, readIndexB);
            right[i] = saturateToShort(rightA * mix + rightB * inv);
         }

         delayIndex = (delayIndex + 1) % delayBufferLeft.length;
      }

   }

   /**
    * Each channel mixes 55% dry signal with two interpolated taps whose delays move in opposite
    * directions at 0.85 Hz. The right channel swaps which tap gets 0.23 and which gets 0.22.
    */
   public static void applyChorus(short[] left, short[] right, int frames, int sampleRate) {
      double step = 0.85 * Math.PI * 2D / (double)sampleRate;
      // Delay of 20 ms ± 6 ms: 617 to 1147 samples at 44100 Hz. Above about 78.7 kHz the long end
      // exceeds the buffer, and readInterpolated clamps it to 2046.
      float baseDelay = (float)sampleRate * 0.02F;
      float depth = (float)sampleRate * 0.006F;

      for(int i = 0; i < frames; ++i) {
         float inLeft = (float)left[i];
         float inRight = right != null ? (float)right[i] : inLeft;
         chorusBufferLeft[chorusIndex] = inLeft;
         chorusBufferRight[chorusIndex] = inRight;
         float delayLeft = baseDelay + (float)Math.sin(modulationPhase) * depth;
         float delayRight = baseDelay + (float)Math.sin(modulationPhase + Math.PI) * depth;
         float chorusLeft = readInterpolated(chorusBufferLeft, chorusIndex, delayLeft);
         // Both taps for the left output read the left history.
         float chorusRight = readInterpolated(chorusBufferLeft, chorusIndex, delayRight);
         left[i] = saturateToShort(inLeft * 0.55F + chorusLeft * 0.23F + chorusRight * 0.22F);
         if (right != null) {
            chorusLeft = readInterpolated(chorusBufferRight, chorusIndex, delayRight);
            chorusRight = readInterpolated(chorusBufferRight, chorusIndex, delayLeft);
            right[i] = saturateToShort(inRight * 0.55F + chorusLeft * 0.23F + chorusRight * 0.22F);
         }

         chorusIndex = (chorusIndex + 1) % chorusBufferLeft.length;
         modulationPhase += step;
         if (modulationPhase > (Math.PI * 2D)) {
            modulationPhase -= Math.PI * 2D;
         }
      }

   }

   /**
    * Reads before writing, so the delay is measured from earlier frames. The buffer stores the
    * input plus a quarter of the delayed signal, and mix sets the wet share: 0.3 gives 70% dry and
    * 30% wet.
    */
   public static void applyFlanger(short[] left, short[] right, int frames, int sampleRate, double rate, float mix) {
      double step = (Math.PI * 2D * rate) / (double)sampleRate;

      for(int i = 0; i < frames; ++i) {
         float inLeft = (float)left[i];
         float inRight = right != null ? (float)right[i] : 0.0F;
         // The delay sweeps 1 to 5 ms: 44.1 to 220.5 samples at 44100 Hz.
         float sweep = 0.003F + (float)Math.sin(modulationPhase) * 0.002F;
         float delaySamples = (float)sampleRate * sweep;
         float fl = readInterpolated(flangerBufferLeft, flangerIndex, delaySamples);
         float fr = right != null ? readInterpolated(flangerBufferRight, flangerIndex, delaySamples) : 0.0F;
         flangerBufferLeft[flangerIndex] = inLeft + fl * 0.25F;
         if (right != null) {
            flangerBufferRight[flangerIndex] = inRight + fr * 0.25F;
         }

         left[i] = saturateToShort(inLeft * (1.0F - mix) + fl * mix);
         if (right != null) {
            right[i] = saturateToShort(inRight * (1.0F - mix) + fr * mix);
         }

         flangerIndex = (flangerIndex + 1) % flangerBufferLeft.length;
         modulationPhase += step;
         if (modulationPhase >= (Math.PI * 2D)) {
            modulationPhase -= Math.PI * 2D;
         }
      }

   }

   /**
    * Blends the applyDelay output with the untouched input, so mix 0.38 keeps 62% dry. The copies
    * must be taken before applyDelay, which overwrites the arrays in place. frames must not exceed
    * the 2048-entry dry arrays.
    */
   public static void applyWetDryMix(short[] left, short[] right, int frames, int sampleRate, float delayFeedback, float mix) {
      System.arraycopy(left, 0, dryLeft, 0, frames);
      if (right != null) {
         System.arraycopy(right, 0, dryRight, 0, frames);
      }

      applyDelay(left, right, frames, delayFeedback, sampleRate);

      for(int i = 0; i < frames; ++i) {
         float dryL = (float)dryLeft[i];
         left[i] = saturateToShort((float)left[i] * mix + dryL * (1.0F - mix));
         if (right != null) {
            float dryR = (float)dryRight[i];
            right[i] = saturateToShort((float)right[i] * mix + dryR * (1.0F - mix));
         }
      }

   }

   /**
    * Captures a quantized value every hold frames and repeats it in between. hold is sampleRate /
    * holdRate, using integer division with a floor of 1, so 44100 / 8000 gives 5 and a 6000 Hz
    * hold rate at 8000 Hz gives 1.
    */
   public static void applySampleHold(short[] left, short[] right, int frames, int sampleRate, int holdRate, int quantizeStep) {
      int hold = Math.max(1, sampleRate / holdRate);

      for(int i = 0; i < frames; ++i) {
         if (holdCounter == 0) {
            // Integer division truncates toward zero, so with step 256, 1000 becomes 768 and -1000
            // becomes -768.
            heldLeft = (short)((left[i] / quantizeStep * quantizeStep));
            if (right != null) {
               heldRight = (short)((right[i] / quantizeStep * quantizeStep));
            }
         }

         left[i] = heldLeft;
         if (right != null) {
            right[i] = heldRight;
         }

         // holdCounter survives between chunks, so hold periods continue across buffer boundaries.
         ++holdCounter;
         if (holdCounter >= hold) {
            holdCounter = 0;
         }
      }

   }

   // Reads a fractional delay behind the write index with linear interpolation.
   public static float readInterpolated(float[] buffer, int writeIndex, float delaySamples) {
      // The delay is capped at the length minus 2, so the read stays behind the write index. With
      // length 2048, writeIndex 10 and delay 20.25 give pos -10.25, which wraps to 2037.75. The
      // result is then 0.25 of slot 2037 plus 0.75 of slot 2038.
      float pos = (float)writeIndex - Math.min(delaySamples, (float)buffer.length - 2.0F);
      if (pos < 0.0F) {
         pos += (float)buffer.length;
      }

      // A tiny negative value plus the length can round to exactly the length in float, and this
      // maps that case to slot 0.
      if (pos >= (float)buffer.length) {
         pos = 0.0F;
      }

      int i = (int)pos;
      int j = (i + 1) % buffer.length;
      float frac = pos - (float)i;
      return buffer[i] * (1.0F - frac) + buffer[j] * frac;
   }

   /**
    * Linear read of a short buffer at a fractional position, wrapping by the fixed 8192 length of
    * the delay buffers. Position 8191.5 averages slot 8191 and slot 0.
    */
   public static float readLinearShort(short[] buffer, float position) {
      int i = (int)Math.floor((double)position) % 8192;
      if (i < 0) {
         i += 8192;
      }

      int j = (i + 1) % 8192;
      float frac = position - (float)Math.floor((double)position);
      return (float)buffer[i] * (1.0F - frac) + (float)buffer[j] * frac;
   }

   /**
    * Gain 0.3 + 0.7 sin swings from -0.4 to 1.0, so part of each cycle inverts polarity. The phase
    * carries across calls.
    */
   public static void applyTremolo(short[] left, short[] right, int frames, int sampleRate, double rate) {
      double step = (Math.PI * 2D * rate) / (double)sampleRate;

      for(int i = 0; i < frames; ++i) {
         double amount = 0.3 + 0.7 * Math.sin(tremoloPhase);
         tremoloPhase += step;
         if (tremoloPhase > (Math.PI * 2D)) {
            tremoloPhase -= Math.PI * 2D;
         }

         left[i] = saturateToShort((float)((double)left[i] * amount));
         if (right != null) {
            right[i] = saturateToShort((float)((double)right[i] * amount));
         }
      }

   }

   /**
    * A one-pole high-pass set by baseCutoff feeds a one-pole low-pass set by cutoffRange, which is
    * capped at 40% of the rate. The result is soft-clipped after multiplying by drive, then scaled
    * by 30000, so peaks reach about 22500. Samples are normalized to about ±1 by dividing by
    * 32768.
    */
   public static void applyLowPass(short[] left, short[] right, int frames, int sampleRate, int baseCutoff, int cutoffRange, double drive) {
      // High-pass gain: for 400 Hz at 44100 Hz, 44100 / (2513.3 + 44100) = 0.946.
      double inputGain = (double)sampleRate / ((double)baseCutoff * Math.PI * 2D + (double)sampleRate);
      // Low-pass coefficient: 3400 Hz at 44100 Hz gives 1 - e^-0.484 = 0.384.
      double alpha = 1.0 - Math.exp(-Math.min((double)cutoffRange, (double)sampleRate * 0.4) * (Math.PI * 2D) / (double)sampleRate);

      for(int i = 0; i < frames; ++i) {
         double inLeft = (double)left[i] / (double)32768.0F;
         // High-pass step: the previous output plus the change in input, scaled by inputGain.
         // prevInput must be updated only after this line.
         filterStateLeft = (filterStateLeft + inLeft - prevInputLeft) * inputGain;
         prevInputLeft = inLeft;
         filterOutLeft += (filterStateLeft - filterOutLeft) * alpha;
         left[i] = saturateToShort((float)(softClip(filterOutLeft * drive) * (double)30000.0F));
         if (right != null) {
            double inRight = (double)right[i] / (double)32768.0F;
            filterStateRight = (filterStateRight + inRight - prevInputRight) * inputGain;
            prevInputRight = inRight;
            filterOutRight += (filterStateRight - filterOutRight) * alpha;
            right[i] = saturateToShort((float)(softClip(filterOutRight * drive) * (double)30000.0F));
         }
      }

   }

   // Rounds to a short, softly compressing anything beyond +/-28000.
   public static short saturateToShort(float v) {
      // Above 28000, the excess e becomes e / (1 + 0.00021276595 e). For 40000, e = 12000, which
      // maps to 28000 + 3377 = 31377. Finite inputs stay at or below about 32700, so the short
      // cast does not wrap.
      if (v > 28000.0F) {
         v = 28000.0F + (v - 28000.0F) / (1.0F + 0.00021276595F * (v - 28000.0F));
         return (short)(int)(v + 0.5F);
      } else if (v < -28000.0F) {
         v = -(28000.0F + (-v - 28000.0F) / (1.0F + 0.00021276595F * (-v - 28000.0F)));
         return (short)(int)(v - 0.5F);
      } else {
         // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
         return (short)(int)(v >= 0.0F ? v + 0.5F : v - 0.5F);
      }
   }

   /**
    * Cubic x - 0.25x³ inside ±1, reaching ±0.75 at the edges and held there beyond, so the curve
    * has no jump. For example, 0.5 maps to 0.46875.
    */
   public static double softClip(double value) {
      if (value > (double)1.0F) {
         return 0.75;
      } else if (value < (double)-1.0F) {
         return -0.75;
      } else {
         double shape = 0.25;
         return value - shape * value * value * value;
      }
   }
}
