/*
 * Empty event class; posting it is the signal, since it carries nothing.
 */
package com.jalrevio.movienow.ui.event;

public class StopDownloadForegroundServiceEvent {}
