/*
 * Maps elapsed time to a value that rises from begin to begin + change along four parabolic arcs.
 * Because 2.75 squared is 7.5625, each arc reaches begin + change at its range boundaries.
 */
package com.zenrotec.Property.Utils;

/**
 * Bounce ease-out easing class, calculates the bounce distance
 */

public class BounceEaseOut extends BaseEasingMethod {

    public BounceEaseOut( float duration ) {
        super( duration );
    }

    @Override
    public Float calculate( float time, float begin, float change,  float duration ) {
        float t = time / duration;

        // With t = 0.2, the first arc gives begin + 0.3025 * change. At t = 1, the last arc gives
        // about 0.015625 + 0.984375, so the result ends at begin + change.
        if ( t < ( 1.0f / 2.75f ) )
        {
            return change * 7.5625f * t * t + begin;
        }
        else if ( t < ( 2.0f / 2.75f ) )
        {
            t -= ( 1.5f / 2.75f );
            return change * ( 7.5625f * t * t + 0.75f ) + begin;
        }
        else if ( t < ( 2.5 / 2.75 ) )
        {
            t -= ( 2.25f / 2.75f );
            return change * ( 7.5625f * t * t + 0.9375f ) + begin;
        }
        else
        {
            t -= ( 2.625f / 2.75f );
            return change * ( 7.5625f * t * t + 0.984375f ) + begin;
        }
    }
}
