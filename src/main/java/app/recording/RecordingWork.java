/*
 * Holds one recording's metadata and mix settings and serialises them to JSON. toJson writes every
 * field, with the mix nested as its own object. toSummaryJson writes a list subset plus the total
 * size of the work's directory, found through the given FileStore. copyWithMix yields a new
 * instance that differs only in mix, and equals, hashCode and toString cover all seventeen fields.
 */
package app.recording;

import app.media.FileStore;

import java.io.File;
import java.util.Objects;

public final class RecordingWork {
	public RecordingWork(String id, String owner, String title, String scoreId, long createdAt, double duration,
			boolean interrupted, boolean exported, boolean hasAccompaniment, boolean speaker, String state,
			double origin, double videoOrigin, double microphoneOrigin, double accompanimentOrigin, RecordingMix mix,
			String mediaType) {
		// Assigns each argument unchanged, with no null checks and no copying of the mix
		// reference.
		super();
		this.id = id;
		this.owner = owner;
		this.title = title;
		this.scoreId = scoreId;
		this.createdAt = createdAt;
		this.duration = duration;
		this.interrupted = interrupted;
		this.exported = exported;
		this.hasAccompaniment = hasAccompaniment;
		this.speaker = speaker;
		this.state = state;
		this.origin = origin;
		this.videoOrigin = videoOrigin;
		this.microphoneOrigin = microphoneOrigin;
		this.accompanimentOrigin = accompanimentOrigin;
		this.mix = mix;
		this.mediaType = mediaType;
	}

	/**
	 * Only id, owner, scoreId and createdAt are final; every other field is public and can be
	 * changed in place.
	 */
	public final String id;

	public final String owner;

	public String title;

	public final String scoreId;

	public final long createdAt;

	public double duration;

	public boolean interrupted;

	public boolean exported;

	public boolean hasAccompaniment;

	public boolean speaker;

	public String state;

	public double origin;

	public double videoOrigin;

	public double microphoneOrigin;

	public double accompanimentOrigin;

	public RecordingMix mix;

	public String mediaType;

	/**
	 * The original is left untouched. The new instance stores the given mix reference as is and
	 * shares every other value with the source.
	 */
	public static RecordingWork copyWithMix(RecordingWork work, RecordingMix newMix) {
		// Copy of the work with only the mix replaced
		return new RecordingWork(
			work.id,
			work.owner,
			work.title,
			work.scoreId,
			work.createdAt,
			work.duration,
			work.interrupted,
			work.exported,
			work.hasAccompaniment,
			work.speaker,
			work.state,
			work.origin,
			work.videoOrigin,
			work.microphoneOrigin,
			work.accompanimentOrigin,
			newMix,
			work.mediaType
		);
	}

	public final org.json.JSONObject toJson() {
		try {
			// The mix must not be null, since its fields are read directly. org.json's put drops a
			// key whose value is null, so a null title or state is simply omitted.
			return new org.json.JSONObject()
				.put("id", this.id)
				.put("owner", this.owner)
				.put("title", this.title)
				.put("scoreId", this.scoreId)
				.put("createdAt", this.createdAt)
				.put("duration", this.duration)
				.put("interrupted", this.interrupted)
				.put("exported", this.exported)
				.put("hasAccompaniment", this.hasAccompaniment)
				.put("speaker", this.speaker)
				.put("state", this.state)
				.put("origin", this.origin)
				.put("videoOrigin", this.videoOrigin)
				.put("microphoneOrigin", this.microphoneOrigin)
				.put("accompanimentOrigin", this.accompanimentOrigin)
				.put("mix",
					new org.json.JSONObject()
						.put("performance", Float.valueOf(this.mix.performance))
						.put("accompaniment", Float.valueOf(this.mix.accompaniment))
						.put("effect", this.mix.effect)
						.put("strength", Float.valueOf(this.mix.strength))
						.put("offsetMs", this.mix.offsetMs)
				)
				.put("mediaType", this.mediaType);
		} catch (Throwable undeclared) {
			// Exceptions such as the JSONException that put raises for a NaN or infinite double,
			// for example a NaN duration, propagate unchanged.
			throw rethrow(undeclared);
		}
	}

	/**
	 * 列表用的摘要,附带作品目录内所有文件的总字节数。
	 */
	public final org.json.JSONObject toSummaryJson(FileStore store) {
		try {
			// Omits owner, scoreId, speaker, state, the four origins and the mix.
			var summary = new org.json.JSONObject()
				.put("id", this.id)
				.put("title", this.title)
				.put("createdAt", this.createdAt)
				.put("duration", this.duration)
				.put("interrupted", this.interrupted)
				.put("exported", this.exported)
				.put("hasAccompaniment", this.hasAccompaniment)
				.put("mediaType", this.mediaType);
			var bytes = 0L;
			// listFiles returns null when the directory is missing or unreadable, giving bytes =
			// 0. Only direct entries are summed; nested directories are not walked.
			var files = store.getWorkDir(this.id).listFiles();
			for (File file : files != null ? files : new File[0]) {
				// Example: two files of 1 000 and 2 500 bytes give "bytes": 3500.
				bytes += file.length();
			}
			return summary.put("bytes", bytes);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof RecordingWork)) {
			return false;
		}
		var other = (RecordingWork) o;
		if (!Objects.equals(this.id, other.id)) {
			return false;
		}
		if (!Objects.equals(this.owner, other.owner)) {
			return false;
		}
		if (!Objects.equals(this.title, other.title)) {
			return false;
		}
		if (!Objects.equals(this.scoreId, other.scoreId)) {
			return false;
		}
		if (this.createdAt != other.createdAt) {
			return false;
		}
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// Double.hashCode.
		if (Double.compare(this.duration, other.duration) != 0) {
			return false;
		}
		if (this.interrupted != other.interrupted) {
			return false;
		}
		if (this.exported != other.exported) {
			return false;
		}
		if (this.hasAccompaniment != other.hasAccompaniment) {
			return false;
		}
		if (this.speaker != other.speaker) {
			return false;
		}
		if (!Objects.equals(this.state, other.state)) {
			return false;
		}
		if (Double.compare(this.origin, other.origin) != 0) {
			return false;
		}
		if (Double.compare(this.videoOrigin, other.videoOrigin) != 0) {
			return false;
		}
		if (Double.compare(this.microphoneOrigin, other.microphoneOrigin) != 0) {
			return false;
		}
		if (Double.compare(this.accompanimentOrigin, other.accompanimentOrigin) != 0) {
			return false;
		}
		if (!Objects.equals(this.mix, other.mix)) {
			return false;
		}
		if (!Objects.equals(this.mediaType, other.mediaType)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// A 31-multiplier chain over the same fields in the same order as equals. Reference fields
		// are dereferenced directly, so each must be non-null. Changing a mutable field such as
		// title or mix changes the result.
		var result = this.id.hashCode();
		result = 31 * result + this.owner.hashCode();
		result = 31 * result + this.title.hashCode();
		result = 31 * result + this.scoreId.hashCode();
		result = 31 * result + Long.hashCode(this.createdAt);
		result = 31 * result + Double.hashCode(this.duration);
		result = 31 * result + Boolean.hashCode(this.interrupted);
		result = 31 * result + Boolean.hashCode(this.exported);
		result = 31 * result + Boolean.hashCode(this.hasAccompaniment);
		result = 31 * result + Boolean.hashCode(this.speaker);
		result = 31 * result + this.state.hashCode();
		result = 31 * result + Double.hashCode(this.origin);
		result = 31 * result + Double.hashCode(this.videoOrigin);
		result = 31 * result + Double.hashCode(this.microphoneOrigin);
		result = 31 * result + Double.hashCode(this.accompanimentOrigin);
		result = 31 * result + this.mix.hashCode();
		result = 31 * result + this.mediaType.hashCode();
		return result;
	}

	@Override
	public final String toString() {
		// Plain concatenation of all fields; the mix appears through its own toString.
		return "RecordingWork(id=" + this.id + ", owner=" + this.owner + ", title=" + this.title + ", scoreId="
				+ this.scoreId + ", createdAt=" + this.createdAt + ", duration=" + this.duration + ", interrupted="
				+ this.interrupted + ", exported=" + this.exported + ", hasAccompaniment=" + this.hasAccompaniment
				+ ", speaker=" + this.speaker + ", state=" + this.state + ", origin=" + this.origin + ", videoOrigin="
				+ this.videoOrigin + ", microphoneOrigin=" + this.microphoneOrigin + ", accompanimentOrigin="
				+ this.accompanimentOrigin + ", mix=" + this.mix + ", mediaType=" + this.mediaType + ")";
	}

	/**
	 * Lets checked exceptions thrown inside the try blocks escape without a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
