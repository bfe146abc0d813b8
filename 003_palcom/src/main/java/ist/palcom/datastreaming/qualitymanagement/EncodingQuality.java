package ist.palcom.datastreaming.qualitymanagement;

/**
 * EncodingQualities relate to using evaluation parameters of the encoding filters.
 * <p>For example, this could be Kb/sec for Cinepak coding.</p>
 * <p> Encodings will generally use a number of different EncodingQualities to
 * determine which is the best route.</p>
 */
public interface EncodingQuality
{
}
