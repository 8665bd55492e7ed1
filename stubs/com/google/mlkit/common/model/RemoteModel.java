// Stand-in for ML Kit's com.google.mlkit.common.model.RemoteModel (ML Kit is not served): a model
// that RemoteModelManager keeps, known by its name.
package com.google.mlkit.common.model;

import java.util.Objects;

public abstract class RemoteModel {
    private final String modelName;

    /** RemoteModelManager rebuilds listed models through this constructor of each model class. */
    protected RemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && Objects.equals(((RemoteModel) other).modelName, modelName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), modelName);
    }
}
