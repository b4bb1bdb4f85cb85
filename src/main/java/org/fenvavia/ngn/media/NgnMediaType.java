/*
 * Lists media kinds, with AudioVideo as its own constant beside Audio and Video.
 */
package org.fenvavia.ngn.media;

public enum NgnMediaType {
	None,
	Audio,
	Video,
	AudioVideo,
}
