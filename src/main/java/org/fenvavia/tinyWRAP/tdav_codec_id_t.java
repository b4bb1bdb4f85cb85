package org.fenvavia.tinyWRAP;

/**
 * Codec ids of the native media stack; each is one bit, so a set of codecs is their OR.
 */
public enum tdav_codec_id_t {
	tdav_codec_id_pcma(1),
	tdav_codec_id_pcmu(1 << 1),
	tdav_codec_id_speex_nb(1 << 2),
	tdav_codec_id_h263(1 << 3),
	tdav_codec_id_h264_bp(1 << 4);

	private final int swigValue;

	tdav_codec_id_t(int swigValue) {
		this.swigValue = swigValue;
	}

	public final int swigValue() {
		return swigValue;
	}
}
