create table if not exists gptas_chunk (
    formid varchar,
    model varchar,
    id bigint,
    entityid varchar,
    content varchar,
    knowledgeid bigint,
    knowledgename varchar,
    chunktype varchar,
    chunkseq int,
    groupid bigint,
    title varchar,
    extendcontent varchar,
    vector varchar
);

create table if not exists gptas_kmconfig (
    entitynumber varchar primary key,
    embeddingmodel varchar,
    splitconfig varbinary,
    prompt varchar
);

create table if not exists gptas_qaresult (
    agentid bigint,
    conversationid varchar,
    topk int,
    refs varchar,
    knowledgenames varchar,
    answer varchar,
    tokens varchar,
    headers varchar,
    createtime timestamp
);
