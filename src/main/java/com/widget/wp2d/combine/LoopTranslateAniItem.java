/*
 * Draws one looping, key-framed sprite onto a Canvas for a Combine host, built from a
 * ";"-separated definition: an optional "clicked_action" segment, then a comma list of bitmaps
 * with cross-fade times, then at least two key frames. Each draw call interpolates position,
 * scale, alpha and angle between the current key frame and the next by wall-clock time.
 * Separately, it cross-fades the current bitmap into the following one. Two clocks are kept:
 * mLastStepTimestamp/mCurrentStepOffest for key frames and
 * mLoopAlphaLastDrawTimeStamp/mLoopAlphaAniOffset for bitmaps. When a click action exists, tagAt
 * starts the animation on a hit, resetting those clocks, and it halts after the configured number
 * of full loops.
 */
package com.widget.wp2d.combine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.widget.wp2d.base.BitmapUtil;

import java.util.Arrays;

public class LoopTranslateAniItem {
        /**
         * One key frame, parsed from "perX,perY,scaleFac,alpha,interval[,angular]".
         * interval is the time in milliseconds to reach the next frame.
         * theScaleFac of -1 means the bitmap is not scaled.
         * theAngular defaults to 0 when it is not given.
         */
        private class AniDefine {
            private float thePerX;
            private float thePerY;
            private float theScaleFac;
            /**
             * Multiplied by 255 for the paint alpha in draw, so values from 0 to 1 span
             * transparent to opaque.
             */
            private float theAlpha;
            /**
             * Used in draw as the divisor that turns elapsed time into progress toward the next
             * frame.
             */
            private long theInterval;
            private float theAngular;

            /**
             * Fields are read by position; fewer than five throws ArrayIndexOutOfBoundsException
             * and a non-numeric field throws NumberFormatException.
             */
            public AniDefine(String adefine) {
                String[] defines = adefine.split(",");
                thePerX = Float.parseFloat(Combine.concateString(defines[0]));
                thePerY = Float.parseFloat(Combine.concateString(defines[1]));
                theScaleFac = Float.parseFloat(Combine.concateString(defines[2]));
                theAlpha = Float.parseFloat(Combine.concateString(defines[3]));
                theInterval = Long.parseLong(Combine.concateString(defines[4]));
                theAngular = defines.length >= 6 ? Float.parseFloat(Combine.concateString(defines[5])) : 0;
            }
        }

        /**
         * Gate that holds the animation until a tap lands in one of its rectangles, then lets it
         * run for theLoopTimes full loops; rectangle corners are fractions of the surface mapped
         * through mCombine's getPixelXPercent/getPixelYPercent.
         */
        private  class ClickAction {
            private boolean theShowFristFrame;
            private boolean theDebug;
            private float[] theRectsPoint;
            private int theRectCount;
            private int theLoopTimes;
            private int mLoopCount;



            /**
             * True from a hit in testContain until oneLoopFinished reaches theLoopTimes; while
             * false, draw freezes or hides the sprite.
             */
            private boolean isClicked;
            public boolean isClicked() {
                return isClicked;
            }
            /**
             * Called by draw each time the key frames wrap back to frame 0; with theLoopTimes of 0
             * or 1 the first completed loop already stops the animation.
             */
            public void oneLoopFinished() {
                mLoopCount++;
                if(mLoopCount >= theLoopTimes) {
                    isClicked = false;
                }
            }

            private RectF mCacheRect;
            private Paint mDebugPaint;
            /**
             * Fills each hit rectangle with mDebugPaint's translucent red so the tap areas can be
             * seen; draw calls this only when theDebug is set.
             */
            public void drawDebug(Canvas canvas) {
                for( int i = 0; i < theRectCount; i++ )
                {
                    mCacheRect.set(
                            mCombine.getPixelXPercent(theRectsPoint[i*4 + 0]),
                            mCombine.getPixelYPercent(theRectsPoint[i*4 + 1]),
                            mCombine.getPixelXPercent(theRectsPoint[i*4 + 2]),
                            mCombine.getPixelYPercent(theRectsPoint[i*4 + 3]));
                    canvas.drawRect(mCacheRect,mDebugPaint);
                }
            }


            public ClickAction(String adefine) {
                String[] defines = adefine.split(",");
                // Index 0 holds the "clicked_action" tag itself and is not parsed.
                theShowFristFrame = Boolean.parseBoolean(Combine.concateString(defines[1]));
                theDebug = Boolean.parseBoolean(Combine.concateString(defines[2]));
                theLoopTimes = Integer.parseInt(Combine.concateString(defines[3]));
                // Every four fields after the first four form one left, top, right, bottom
                // rectangle; leftovers are dropped by the integer division, e.g. 10 fields give
                // (10 - 4) / 4 = 1 rectangle.
                theRectCount = (defines.length - 4) / 4;

                theRectsPoint = new float[theRectCount * 4];
                for (int i = 0; i < theRectCount; i++) {
                    for (int j = 0; j < 4; j++) {
                        theRectsPoint[i * 4 + j] = Float.parseFloat(
                                Combine.concateString(defines[i * 4 + j + 4]));
                    }
                }

                mCacheRect = new RectF();
                mDebugPaint = new Paint();
                mDebugPaint.setColor(0x88FF0000);
            }

            /**
             * Rectangles are rebuilt in pixels on each test, so they follow the current surface
             * size.
             */
            public void testContain(int x,int y) {
                for( int i = 0; i < theRectCount; i++ )
                {
                    mCacheRect.set(
                            mCombine.getPixelXPercent(theRectsPoint[i*4 + 0]),
                            mCombine.getPixelYPercent(theRectsPoint[i*4 + 1]),
                            mCombine.getPixelXPercent(theRectsPoint[i*4 + 2]),
                            mCombine.getPixelYPercent(theRectsPoint[i*4 + 3]));
                    if( mCacheRect.contains(x,y)){
                        // A hit while already running does not restart; a new run resets both
                        // clocks and the loop count but keeps the current key-frame offset.
                        if( !isClicked) {
                            long curr = System.currentTimeMillis();
                            mLastStepTimestamp = curr;
                            mLoopAlphaLastDrawTimeStamp = curr;
                            mLoopCount = 0;
                            isClicked = true;
                        }
                        // Only the first matching rectangle matters.
                        break;
                    }
                }
            };
        };


        private ClickAction mClickAction;
        private AniDefine[] mAniFrameDefines;

        /**
         * Start time of the current key-frame segment; progress is measured from here.
         */
        private long mLastStepTimestamp;
        /**
         * Index of the segment's start frame, kept in 0 to mAniFrameDefines.length - 2 so that
         * index + 1 is always valid.
         */
        private int mCurrentStepOffest;


        private Combine mCombine;
        /**
         * Shared by both bitmap draws in one frame; each calcMatrixWithBitmapLoc call overwrites
         * the matrix before it is used.
         */
        private Matrix mMatrix;
        private Paint mPaint;

        public LoopTranslateAniItem(Combine caller,Context context, String adefines) {
            mCombine = caller;
            mPaint = new Paint();
            mMatrix = new Matrix();

            String[] anis_str = adefines.split(";");
            int count = anis_str.length;

            // The click segment is recognised only in first position; elsewhere it would be parsed
            // as a bitmap list or key frame.
            if( Combine.concateString(anis_str[0]).startsWith("clicked_action")) {
                mClickAction = new ClickAction(anis_str[0]);
                // Drops the click segment so index 0 is the bitmap list and the rest are key
                // frames.
                anis_str = Arrays.copyOfRange(anis_str,1,count);
                count = anis_str.length;
            }


            String[] alpha_ani_count = anis_str[0].split(",");
            // Entries are bitmap, time pairs, rounded up: "a.png,800,b.png" gives (3 + 1) / 2 = 2
            // entries, with b.png getting a null time and thus mAniTime 0.
            mAlphaChangeAniDefines = new AlphaChangeAniDefine[(alpha_ani_count.length + 2 - 1) / 2];
            for (int i = 0; i < alpha_ani_count.length; i+=2) {
                mAlphaChangeAniDefines[i / 2] = new AlphaChangeAniDefine(context,
                        alpha_ani_count[i],
                        (i+1) < alpha_ani_count.length ? alpha_ani_count[i + 1] : null );
            }

            // Every segment after the bitmap list is a key frame; draw needs at least two of them.
            mAniFrameDefines = new AniDefine[count - 1];
            for (int i = 0; i < count - 1; i++) {
                mAniFrameDefines[i] = new AniDefine(anis_str[i + 1]);
            }

            mCurrentStepOffest = 0;
            // Both clocks start at construction, so an unclicked animation begins at once.
            mLastStepTimestamp = System.currentTimeMillis();
            mLoopAlphaAniOffset = 0;
            mLoopAlphaLastDrawTimeStamp = mLastStepTimestamp;
        }

        public void draw(Canvas canvas) {

            if(mClickAction != null && mClickAction.theDebug) {
                mClickAction.drawDebug(canvas);
            }

            // Captured before any advance so this call still finishes the segment it was in,
            // reaching its end frame exactly when progress clamps to 1.
            int drawOffset = mCurrentStepOffest;
            long curr = System.currentTimeMillis();

            if(mClickAction != null && !mClickAction.isClicked()) {
                if( mClickAction.theShowFristFrame == false ) return;
                // Pinning curr to the segment start gives progress 0, so the sprite is drawn still
                // at the current frame until tapped.
                curr = mLastStepTimestamp;
            }

            // E.g. interval 500 ms with 250 ms elapsed gives progress 0.5, so perX between 0.2 and
            // 0.6 becomes 0.4.
            float progress = (curr - mLastStepTimestamp) * 1.0f/ mAniFrameDefines[
                    mCurrentStepOffest].theInterval;
            if (progress >= 1.0f) {
                mCurrentStepOffest++;
                // With four frames the offset runs 0, 1, 2 and then wraps, so the last frame is
                // reached and the jump back to frame 0 is not interpolated.
                if(mCurrentStepOffest > mAniFrameDefines.length - 2 ) {
                    mCurrentStepOffest = 0;
                }
                progress = 1.0f;
                mLastStepTimestamp = curr;
            }

            float perX = getPercentFloat(
                    mAniFrameDefines[drawOffset].thePerX,
                    mAniFrameDefines[drawOffset+1].thePerX,
                    progress);
            float perY = getPercentFloat(
                    mAniFrameDefines[drawOffset].thePerY,
                    mAniFrameDefines[drawOffset + 1].thePerY,
                    progress);
            float scaleFac = getPercentFloat(
                    mAniFrameDefines[drawOffset].theScaleFac,
                    mAniFrameDefines[drawOffset + 1].theScaleFac,
                    progress);
            float alpha = getPercentFloat(
                    mAniFrameDefines[drawOffset].theAlpha,
                    mAniFrameDefines[drawOffset + 1].theAlpha,
                    progress);
            float angular = getPercentFloat(
                    mAniFrameDefines[drawOffset].theAngular,
                    mAniFrameDefines[drawOffset + 1].theAngular,
                    progress);

            // Elapsed time on the bitmap clock, independent of key-frame progress.
            long loopalphachange_progress_time = curr - mLoopAlphaLastDrawTimeStamp;
            float loopalphachange_progress = 0.0f;


            // scale factor -1: the bitmap is placed without scaling
            if( mAniFrameDefines[drawOffset].theScaleFac == -1 )
            {
                BitmapUtil.calcMatrixWithBitmapLoc(mMatrix,
                        mAlphaChangeAniDefines[mLoopAlphaAniOffset].mBitmap,
                        angular,
                        false,
                        -1,
                        mCombine.getPixelXPercent(1.0f),
                        mCombine.getPixelYPercent(0),
                        mCombine.getPixelXPercent(perX),
                        mCombine.getPixelYPercent(perY));
            }
            else {
                // Only the start frame's scale is checked, so a -1 in the next frame is
                // interpolated as an ordinary number.
                BitmapUtil.calcMatrixWithBitmapLoc(mMatrix,
                        mAlphaChangeAniDefines[mLoopAlphaAniOffset].mBitmap,
                        angular,
                        true,
                        scaleFac,
                        -1,-1,
                        mCombine.getPixelXPercent(perX),
                        mCombine.getPixelYPercent(perY));
            }


            {
                float alpha_change_ani_alpha;
                // Zero time shows the bitmap fully opaque, and since progress stays 0 the bitmap
                // list never advances past it.
                if( mAlphaChangeAniDefines[mLoopAlphaAniOffset].mAniTime == 0 )
                    alpha_change_ani_alpha = 1.0f;
                else {
                    // E.g. mAniTime 1000 with 400 ms elapsed gives 0.4, so this bitmap draws at
                    // 0.6 of the frame alpha and the next at 0.4.
                    loopalphachange_progress = loopalphachange_progress_time *1.0f /
                            Math.abs(mAlphaChangeAniDefines[mLoopAlphaAniOffset].mAniTime);
                    if(loopalphachange_progress > 1.0f) loopalphachange_progress = 1.0f;

                    // A negative time only sets the hold duration; the bitmap stays opaque and is
                    // swapped without fading.
                    if( mAlphaChangeAniDefines[mLoopAlphaAniOffset].mAniTime < 0 ) {
                        alpha_change_ani_alpha = 1.0f;
                    }
                    else {
                        alpha_change_ani_alpha =  1 - loopalphachange_progress;
                    }
                }
                // The key-frame alpha scales the fade alpha, and the product maps to the 0 to 255
                // paint range.
                mPaint.setAlpha((int) (alpha_change_ani_alpha * alpha * 255));

                canvas.drawBitmap(mAlphaChangeAniDefines[mLoopAlphaAniOffset].mBitmap,
                        mMatrix,
                        mPaint);

            }


            // blend in the next bitmap if there is one
            if( mAlphaChangeAniDefines[mLoopAlphaAniOffset].mAniTime != 0
                    && mLoopAlphaAniOffset + 1 < mAlphaChangeAniDefines.length ) {

                // The matrix is recomputed for the next bitmap because its size may differ from
                // the current one.
                if( mAniFrameDefines[drawOffset].theScaleFac == -1 )
                {
                    BitmapUtil.calcMatrixWithBitmapLoc(mMatrix,
                            mAlphaChangeAniDefines[mLoopAlphaAniOffset+1].mBitmap,
                            angular,
                            false,
                            -1,
                            mCombine.getPixelXPercent(1.0f),
                            mCombine.getPixelYPercent(0),
                            mCombine.getPixelXPercent(perX),
                            mCombine.getPixelYPercent(perY));
                }
                else {
                    BitmapUtil.calcMatrixWithBitmapLoc(mMatrix,
                            mAlphaChangeAniDefines[mLoopAlphaAniOffset+1].mBitmap,
                            angular,
                            true,
                            scaleFac,
                            -1,-1,
                            mCombine.getPixelXPercent(perX),
                            mCombine.getPixelYPercent(perY));
                }

                float alpha_change_ani_alpha;
                // During a negative-time hold the next bitmap is drawn fully transparent, so the
                // switch is a hard cut.
                if( mAlphaChangeAniDefines[mLoopAlphaAniOffset].mAniTime < 0 ) {
                    alpha_change_ani_alpha = 0.0f;
                }
                else {
                    alpha_change_ani_alpha =  loopalphachange_progress;
                }

                mPaint.setAlpha(( (int)(alpha_change_ani_alpha * alpha * 255) ));
                canvas.drawBitmap(mAlphaChangeAniDefines[mLoopAlphaAniOffset +1].mBitmap,
                            mMatrix,
                            mPaint);
            }

            // The progress is clamped above, so reaching 1 marks the end of a fade; with three
            // bitmaps the offset cycles 0, 1, 0, showing the last bitmap only as a fade target.
            if( loopalphachange_progress == 1.0f ) {
                mLoopAlphaAniOffset++;
                if( mLoopAlphaAniOffset >= (mAlphaChangeAniDefines.length-1) ) {
                    mLoopAlphaAniOffset = 0;
                }
                mLoopAlphaLastDrawTimeStamp = curr;
            }

            // Progress 1 with offset 0 means the step just wrapped, i.e. one full pass over the
            // key frames ended.
            if( progress == 1.0f && mCurrentStepOffest == 0 && mClickAction != null
                    &&  mClickAction.isClicked() ) {
                mClickAction.oneLoopFinished();
            }
        }

        //A percent 0.0-1.0 to locate a point at the virtual line start,end
        private final float getPercentFloat(float start, float end, float percent) {
            return ((end - start) * percent + start);
        }

        /**
         * Forwards a touch point to the click action; without one the animation runs on its own
         * and taps are ignored.
         */
        public void tagAt(int x,int y) {
            if(mClickAction != null) mClickAction.testContain(x,y);
        }

        /**
         * One entry per bitmap; draw fades entry mLoopAlphaAniOffset into the entry after it.
         */
        private AlphaChangeAniDefine[] mAlphaChangeAniDefines;
        private long mLoopAlphaLastDrawTimeStamp;
        private int mLoopAlphaAniOffset;
        /**
         * A bitmap plus the time in milliseconds it takes to fade into the next one; the sign of
         * the time picks fade or hard cut.
         */
        private class AlphaChangeAniDefine {

            private Bitmap mBitmap;
            private long mAniTime;

            AlphaChangeAniDefine(Context context, String adefine, String atimedefine) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Loads pixels without density scaling, so the bitmap keeps its file size before
                // the matrix sizes it.
                op.inScaled = false;

                mBitmap = mCombine.loadBitmap(context,
                        Combine.concateString(adefine), op);

                mAniTime = 0; //set to no ani time
                if (atimedefine != null)
                    mAniTime = Long.parseLong(Combine.concateString(atimedefine));
            }

        }






    }
