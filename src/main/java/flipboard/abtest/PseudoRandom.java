/*
 * Puts an id into a stable bucket for an experiment. getBucket hashes the experiment number and
 * the id together, so the same pair always gives the same bucket, and a different experiment
 * spreads the same ids in a new way. isInBucket and isSelected only check whether that bucket
 * falls in a range.
 */
package flipboard.abtest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable bucketing for experiments and sampling: an id always falls into the same bucket of an
 * experiment, while different experiments split the same ids independently.
 */
public class PseudoRandom {

    /**
     * Returns the bucket of id in experiment, from 1 to bucketCount.
     */
    private static int getBucket(int experiment, String id, int bucketCount) {
        byte[] digest;
        try {
            // The experiment number goes into the hashed text as well ("experiment:id"), so bucket
            // 5 in one experiment holds different ids from bucket 5 in another.
            digest = MessageDigest.getInstance("MD5").digest((experiment + ":" + id).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so this line is reached only on a
            // runtime that lacks one of them.
            throw new IllegalStateException(e);
        }
        // The first four digest bytes are read big-endian as an unsigned 32-bit number. The 0xffL
        // masks keep negative bytes from sign-extending, so value always lies in 0..4294967295.
        long value = ((digest[0] & 0xffL) << 24) | ((digest[1] & 0xffL) << 16) | ((digest[2] & 0xffL) << 8) | (digest[3] & 0xffL);
        // Since value is never negative, the result always lies in 1..bucketCount; for example,
        // value 1234567 with 100 buckets gives 67 + 1 = 68.
        return (int) (value % bucketCount) + 1;
    }

    /**
     * True when the bucket of id lies in lowerBound..upperBound (both included); e.g. bounds 1 and
     * 10 of 100 buckets take about a tenth of all ids.
     */
    public static boolean isInBucket(int experiment, String id, int bucketCount, int lowerBound, int upperBound) {
        int bucket = getBucket(experiment, id, bucketCount);
        return bucket >= lowerBound && bucket <= upperBound;
    }

    /**
     * Sampling form of isInBucket: selects the ids whose bucket lies in firstSelected..lastSelected.
     */
    public static boolean isSelected(int experiment, String id, int bucketCount, int firstSelected, int lastSelected) {
        return isInBucket(experiment, id, bucketCount, firstSelected, lastSelected);
    }
}
