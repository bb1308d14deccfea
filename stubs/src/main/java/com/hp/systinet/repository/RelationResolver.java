// Stand-in for the host platform's relation resolution API.
package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface RelationResolver {
    ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector);

    ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector, Date timestamp);

    List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector);

    List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp);

    List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector);

    List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector,
            Date timestamp);

    List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector);

    List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector, Date timestamp);

    <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector);

    <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector, Date timestamp);

    <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
            ArtifactPartSelector partSelector);

    <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
            ArtifactPartSelector partSelector, Date timestamp);
}
