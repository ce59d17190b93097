-- The log database: the entity trace configuration (entity bos_entitytraceconfig).
create table if not exists t_log_etconfig (
    fid bigint not null primary key,
    frealtime boolean default false not null,
    fcreatorid bigint default 0 not null,
    fcreatetime timestamp,
    fmodifierid bigint default 0 not null,
    fmodifytime timestamp
);

create table if not exists t_log_etconfigentry (
    fentryid bigint not null primary key,
    fid bigint not null,
    fseq int default 0 not null,
    fschemeid varchar(50),
    fschemeenable boolean default false not null,
    fschemeparam varchar(2000)
);
