/*
 * Declares a class whose main method does nothing when run.
 */
package com.norsaza.luckmomdoctor.adapter;

public class Snippet {
    public static void main(String[] args) {
    }
}
