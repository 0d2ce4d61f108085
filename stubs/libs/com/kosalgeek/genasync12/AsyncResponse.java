/* Replacement for GenAsync, which no registry here serves. */
package com.kosalgeek.genasync12;

public interface AsyncResponse {
    void processFinish(String output);
}
