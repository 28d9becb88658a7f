/*
 * Stand-in for afinal's AsyncTask (net.tsz.afinal.core), which no registry serves: the
 * platform's AsyncTask under afinal's name.
 */
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
