/*
 * Stand-in for the Facebook SDK (sign-in and sharing service, not part of this project): only the
 * members this SDK calls. The README names it.
 */
package com.facebook.share;

public interface Sharer {

    /**
     * No getPostId here, unlike the real class.
     */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + postId + "}";
        }
    }
}
