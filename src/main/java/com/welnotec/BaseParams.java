package com.welnotec;

/**
 * Base class of every *Params handed to native code; it holds no members of its own.
 */
public class BaseParams {
}
