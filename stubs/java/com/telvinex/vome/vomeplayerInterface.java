package com.telvinex.vome;

/**
 * Stand-in for the vome decoder's player interface (not served): vomeplayer implements it and
 * nothing calls through it.
 */
public interface vomeplayerInterface {
}
