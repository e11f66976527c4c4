package com.peldelix.sdk.operation;

/**
 * An operation that is sent once and never queued.
 */
public abstract class Operation extends OperationBase {
}
