// Stand-in for the host platform's repository: artifacts kept in memory by uuid and revision, with an
// ACL each. Every read hands out a copy with only the selected properties loaded, unset ones empty.
package com.hp.systinet.repository;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.artifacts.OrganizationUnitArtifact;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryRepository implements RepositoryService, RelationResolver {

    private static final class Revision {
        final ArtifactBase artifact;
        final Date savedAt = new Date();

        Revision(ArtifactBase artifact) {
            this.artifact = artifact;
        }
    }

    private final Map<Uuid, List<Revision>> revisions = new ConcurrentHashMap<Uuid, List<Revision>>();

    private final Map<Uuid, List<PrincipalWithActions>> acls = new ConcurrentHashMap<Uuid, List<PrincipalWithActions>>();

    /** Stores a new revision of the artifact (a new uuid on first save) and returns the saved revision number. */
    public synchronized int saveArtifact(ArtifactBase artifact) {
        if (artifact.get_uuid() == null) {
            artifact.set_uuid(Uuid.generate());
        }
        List<Revision> history = revisions.get(artifact.get_uuid());
        if (history == null) {
            history = new ArrayList<Revision>();
            revisions.put(artifact.get_uuid(), history);
        }
        artifact.set_revision(history.size() + 1);
        history.add(new Revision(copy(artifact, ArtifactPartSelector.ALL_PROPERTIES)));
        return history.size();
    }

    public void setAcl(Uuid uuid, List<PrincipalWithActions> acl) {
        acls.put(uuid, acl);
    }

    public List<PrincipalWithActions> getAcl(Uuid uuid) {
        List<PrincipalWithActions> acl = acls.get(uuid);
        return acl != null ? acl : Collections.<PrincipalWithActions>emptyList();
    }

    public ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector selector) {
        List<Revision> history = history(uuid);
        return copy(history.get(history.size() - 1).artifact, selector);
    }

    public ArtifactBase getArtifact(GetCommand command) {
        List<Revision> history = history(command.getUuid());
        if (command.getRevision() < 1 || command.getRevision() > history.size()) {
            throw new RepositoryException("No revision " + command.getRevision() + " of " + command.getUuid());
        }
        return copy(history.get(command.getRevision() - 1).artifact, ArtifactPartSelector.ALL_PROPERTIES);
    }

    @SuppressWarnings("unchecked")
    public <T extends ArtifactBase> List<T> findArtifacts(FindCommand command) {
        List<T> result = new ArrayList<T>();
        for (List<Revision> history : revisions.values()) {
            ArtifactBase last = history.get(history.size() - 1).artifact;
            String property = command.getFilter().getPropertyName();
            if (last.getArtifactDescriptor().getArtifactType().equals(command.getArtifactType())
                    && command.getFilter().matches(last.isPropertyInitialized(property) ? last.getProperty(property) : null)) {
                result.add((T) copy(last, command.getSelector()));
            }
        }
        return result;
    }

    public void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector) {
        fetchArtifactProperties(artifact, selector, false);
    }

    public void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector selector, boolean force) {
        List<Revision> history = history(artifact.get_uuid());
        loadProperties(history.get(artifact.get_revision() - 1).artifact, artifact, selector, force);
    }

    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector) {
        return resolveRelation(relation, partSelector, null);
    }

    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector, Date timestamp) {
        List<Revision> history = revisions.get(relation.getTargetId());
        ArtifactBase target = null;
        if (history != null) {
            Revision revision = history.get(history.size() - 1);
            for (Revision candidate : history) {
                if (timestamp != null && !candidate.savedAt.after(timestamp)) {
                    revision = candidate;
                }
            }
            target = copy(revision.artifact, partSelector);
        }
        relation.resolve(target, Boolean.TRUE);
        return target;
    }

    public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector) {
        return resolveValidRelations(artifact, partSelector, null);
    }

    public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp) {
        List<Relation> result = new ArrayList<Relation>();
        for (Relation relation : artifact.getRelations()) {
            if (resolveRelation(relation, partSelector, timestamp) != null) {
                result.add(relation);
            }
        }
        return result;
    }

    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector) {
        return resolveSpecificRelations(artifact, relationNames, partSelector, null);
    }

    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector,
            Date timestamp) {
        fetchArtifactProperties(artifact, new ArtifactPartSelector(relationNames.toArray(new String[0])));
        List<Relation> result = new ArrayList<Relation>();
        for (String name : relationNames) {
            if (artifact.getArtifactDescriptor().getPropertyDescriptor(name).getPropertyCardinality().isMultiple()) {
                result.addAll(artifact.getMultiRelationProperty(name));
            } else if (artifact.getRelationProperty(name) != null) {
                result.add(artifact.getRelationProperty(name));
            }
        }
        resolveRelations(result, partSelector, timestamp);
        return result;
    }

    public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector) {
        return resolveRelations(relations, partSelector, null);
    }

    public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector, Date timestamp) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (Relation relation : relations) {
            result.add(resolveRelation(relation, partSelector, timestamp));
        }
        return result;
    }

    public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector) {
        return resolveValidRelations(artifacts, partSelector, null);
    }

    public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector, Date timestamp) {
        for (T artifact : artifacts) {
            resolveValidRelations(artifact, partSelector, timestamp);
        }
        return artifacts;
    }

    public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
            ArtifactPartSelector partSelector) {
        return resolveSpecificRelations(artifacts, relationNames, partSelector, null);
    }

    public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
            ArtifactPartSelector partSelector, Date timestamp) {
        for (T artifact : artifacts) {
            resolveSpecificRelations(artifact, relationNames, partSelector, timestamp);
        }
        return artifacts;
    }

    private List<Revision> history(Uuid uuid) {
        List<Revision> history = revisions.get(uuid);
        if (history == null) {
            throw new RepositoryException("No artifact " + uuid);
        }
        return history;
    }

    private static ArtifactBase copy(ArtifactBase source, ArtifactPartSelector selector) {
        ArtifactBase result;
        if (source instanceof PersonArtifact) {
            result = new PersonArtifact();
        } else if (source instanceof OrganizationUnitArtifact) {
            result = new OrganizationUnitArtifact();
        } else {
            result = new ArtifactBase(source.getArtifactDescriptor());
        }
        result.set_uuid(source.get_uuid());
        result.set_revision(source.get_revision());
        result.setName(source.getName());
        result.set_owner(source.get_owner());
        result.set_revisionCreator(source.get_revisionCreator());
        result.set_domainId(source.get_domainId());
        loadProperties(source, result, selector, true);
        return result;
    }

    /** Loads each selected property the type defines from source into target, unless target has it and force is off. */
    private static void loadProperties(ArtifactBase source, ArtifactBase target, ArtifactPartSelector selector, boolean force) {
        for (String name : selector.evaluatePropertiesNames(source.getArtifactDescriptor())) {
            if (source.getArtifactDescriptor().isPropertyDefined(name) && (force || !target.isPropertyInitialized(name))) {
                target.setProperty(name, load(source, name, target));
            }
        }
    }

    /** A copy of the property's stored value; an unset one loads as null, or as an empty list if it is multiple. */
    private static Object load(ArtifactBase source, String name, ArtifactBase owner) {
        if (source.isPropertyInitialized(name)) {
            return copyValue(source.getProperty(name), owner);
        }
        return source.getArtifactDescriptor().getPropertyDescriptor(name).getPropertyCardinality().isMultiple()
                ? new ArrayList<Object>() : null;
    }

    /** Lists are copied; relations come out unresolved, with the given artifact as their source. */
    private static Object copyValue(Object value, ArtifactBase owner) {
        if (value instanceof Relation) {
            Relation relation = new Relation(((Relation) value).getTargetId(), ((Relation) value).getUseType());
            relation.setSourceArtifact(owner);
            return relation;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<Object>();
            for (Object item : (List<?>) value) {
                result.add(copyValue(item, owner));
            }
            return result;
        }
        return value;
    }
}
