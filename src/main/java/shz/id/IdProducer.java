package shz.id;

/**
 * Issues ids and decodes them.
 */
public interface IdProducer<ID, INFO> {

    ID next();

    /**
     * Recovers the INFO an id was built from.
     */
    INFO analyze(ID id);

}
