/*
 * Keeps temporal fields indexed both by UUID and by entity type, and updates the two indexes
 * together on every put, remove and clear so each field sits in exactly one type bucket. Lookups
 * return immutable snapshots. The active-field queries keep only fields that exist and have
 * emission enabled, optionally within one entity type.
 */
package net.beldavel.speed.server.temporal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import net.beldavel.speed.server.runtime.TemporalField;
import net.beldavel.speed.server.runtime.types.EntityType;

public final class TemporalFieldRegistry {

    private final Map<UUID, TemporalField> fieldsByUuid = new LinkedHashMap<>();
    /**
     * Holds a map for every EntityType value, filled in the constructor, so get on this map never
     * returns null here.
     */
    private final EnumMap<EntityType, Map<UUID, TemporalField>> fieldsByEntityType = new EnumMap<>(EntityType.class);

    public TemporalFieldRegistry() {
        for (var entityType : EntityType.values()) {
            fieldsByEntityType.put(entityType, new LinkedHashMap<>());
        }
    }

    public void put(@NonNull TemporalField field) {
        var uuid = field.getUuid();
        var previousField = fieldsByUuid.put(uuid, field);
        // A field re-put under the same UUID may carry a different entity type, so its old bucket
        // entry is dropped first; the main map keeps the key's original position.
        if (previousField != null) {
            fieldsByEntityType.get(previousField.getEntityType()).remove(uuid);
        }

        fieldsByEntityType.get(field.getEntityType()).put(uuid, field);
    }

    public void remove(@NonNull UUID uuid) {
        var removedField = fieldsByUuid.remove(uuid);
        if (removedField != null) {
            fieldsByEntityType.get(removedField.getEntityType()).remove(uuid);
        }
    }

    public void clear() {
        fieldsByUuid.clear();
        fieldsByEntityType.values().forEach(Map::clear);
    }

    public TemporalField get(@NonNull UUID uuid) {
        return fieldsByUuid.get(uuid);
    }

    public List<TemporalField> getFields() {
        return List.copyOf(fieldsByUuid.values());
    }

    public List<TemporalField> getActiveFields() {
        return getActiveFields(null);
    }

    /**
     * Null means all entity types, which getActiveFields() relies on.
     */
    public List<TemporalField> getActiveFields(EntityType entityType) {
        Collection<TemporalField> fields = entityType == null
                ? fieldsByUuid.values()
                : fieldsByEntityType.get(entityType).values();

        List<TemporalField> activeFields = new ArrayList<>();
        for (var field : fields) {
            if (field.hasField() && field.isFieldEmissionEnabled()) {
                activeFields.add(field);
            }
        }
        return List.copyOf(activeFields);
    }
}
